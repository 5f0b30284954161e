package com.elverel.sitesaml.client;

import com.elverel.sitesaml.shared.model.UserConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestFactory;

/**
 * Client of the site SAML service for how each user signs in.
 */
public class UserConfigurationClient extends SiteSAMLServiceClient {
    private static final String USERS = "/users";
    private static final String USER = "/users/{userId}";
    private static final String SITE_USERS = "/sites/{siteId}/users";

    public UserConfigurationClient(String baseUrl, ClientHttpRequestFactory requestFactory) {
        super(baseUrl, requestFactory);
    }

    /**
     * @return the user's configuration, or null when the user has none
     */
    public UserConfiguration getUserConfiguration(String userLuid) {
        return getOrNull(UserConfiguration.class, USER, userLuid);
    }

    /**
     * The configurations of the given users, by user LUID; users without one are left out.
     */
    public Map<String, UserConfiguration> getUserConfigurationsMap(String[] userLuids) {
        Map<String, UserConfiguration> result = new HashMap<>();
        if (userLuids.length == 0) {
            return result;
        }
        UserConfiguration[] configurations = exchange(HttpMethod.POST, USERS + "/query", userLuids, UserConfiguration[].class);
        if (configurations != null) {
            for (UserConfiguration configuration : configurations) {
                result.put(configuration.getUserId().toString(), configuration);
            }
        }
        return result;
    }

    /**
     * The configurations of the site's users that sign in with the given type.
     */
    public UserConfiguration[] getUserConfigurations(UUID siteId, UserConfiguration.AuthenticationType type) {
        UserConfiguration[] configurations = getOrNull(UserConfiguration[].class,
                SITE_USERS + "?authenticationType={type}", siteId, type);
        return configurations == null ? new UserConfiguration[0] : configurations;
    }

    public void createOrUpdateUserConfigurations(UserConfiguration[] configurations) {
        exchange(HttpMethod.PUT, USERS, configurations, Void.class);
    }

    public void deleteUserConfiguration(UUID userId) {
        exchange(HttpMethod.DELETE, USER, null, Void.class, userId);
    }

    public void deleteAllUserConfigurationsBySite(UUID siteId) {
        exchange(HttpMethod.DELETE, SITE_USERS, null, Void.class, siteId);
    }

    /**
     * Moves the user configurations of a site to the site's new id.
     */
    public void move(UUID oldSiteId, UUID newSiteId) {
        exchange(HttpMethod.POST, SITE_USERS + "/move?to={newSiteId}", null, Void.class, oldSiteId, newSiteId);
    }

    /**
     * The id the authentication service knows the site's user with this email by.
     */
    public String getAuthUserId(UUID siteId, String email) {
        return exchange(HttpMethod.GET, SITE_USERS + "/auth-user-id?email={email}", null, String.class, siteId, email);
    }

    /**
     * Removes the user's registered multi-factor verifiers, so the user enrolls again.
     */
    public void resetVaasVerifiers(String authUserId) {
        exchange(HttpMethod.POST, "/auth-users/{authUserId}/verifiers/reset", null, Void.class, authUserId);
    }
}
