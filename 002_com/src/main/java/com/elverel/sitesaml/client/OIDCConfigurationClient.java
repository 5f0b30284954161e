package com.elverel.sitesaml.client;

import com.elverel.sitesaml.shared.model.OIDCConfiguration;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestFactory;

/**
 * Client of the site SAML service for the OpenID Connect sign-in of a site.
 */
public class OIDCConfigurationClient extends SiteSAMLServiceClient {
    private static final String SITE_OIDC = "/sites/{siteId}/oidc";

    public OIDCConfigurationClient(String baseUrl, ClientHttpRequestFactory requestFactory) {
        super(baseUrl, requestFactory);
    }

    /**
     * @return the site's configuration, or null when the site has none
     */
    public OIDCConfiguration get(UUID siteId) {
        return getOrNull(OIDCConfiguration.class, SITE_OIDC, siteId);
    }

    public OIDCConfiguration getOrCreate(UUID siteId) {
        return exchange(HttpMethod.POST, SITE_OIDC, null, OIDCConfiguration.class, siteId);
    }

    public void createOrUpdate(UUID siteId, OIDCConfiguration configuration) {
        exchange(HttpMethod.PUT, SITE_OIDC, configuration, Void.class, siteId);
    }

    public void delete(UUID siteId) {
        exchange(HttpMethod.DELETE, SITE_OIDC, null, Void.class, siteId);
    }

    /**
     * Moves the configuration of a site to the site's new id.
     */
    public void move(UUID oldSiteId, UUID newSiteId) {
        exchange(HttpMethod.POST, SITE_OIDC + "/move?to={newSiteId}", null, Void.class, oldSiteId, newSiteId);
    }

    /**
     * The OpenID providers the service knows by name.
     */
    public List<String> getKnownProviderAliases() {
        String[] aliases = getOrNull(String[].class, "/oidc/known-provider-aliases");
        return aliases == null ? Collections.emptyList() : Arrays.asList(aliases);
    }
}
