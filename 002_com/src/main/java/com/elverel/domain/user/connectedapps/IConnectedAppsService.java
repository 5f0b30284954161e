package com.elverel.domain.user.connectedapps;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * Manages the connected apps of the acting user's site and their secrets.
 */
public interface IConnectedAppsService {

    List<IConnectedApp> getConnectedAppsBySite(IAuthenticatedUser user);

    /**
     * @return the app; when the site has none with that client id, null for the service process user, else
     *     ConnectedAppNotFoundException
     */
    IConnectedApp getConnectedApp(IAuthenticatedUser user, String clientId);

    IConnectedApp createConnectedApp(IAuthenticatedUser user, String name, String projectId, Boolean enabled,
                                     Boolean unrestrictedEmbedding, String domainSafelist);

    /** Null arguments leave the corresponding setting unchanged. */
    IConnectedApp updateConnectedApp(IAuthenticatedUser user, String clientId, String name, String projectId,
                                     Boolean enabled, Boolean unrestrictedEmbedding, String domainSafelist);

    void deleteConnectedApp(IAuthenticatedUser user, String clientId);

    IConnectedAppSecret createSecret(IAuthenticatedUser user, String clientId);

    IConnectedAppSecret getSecretByClientIdAndSecretId(IAuthenticatedUser user, String clientId, String secretId);

    void deleteConnectedAppSecret(IAuthenticatedUser user, String clientId, String secretId);

    /** @return the domains the app may be embedded in, or null when embedding is unrestricted */
    String getEffectiveDomainSafelist(IAuthenticatedUser user, String clientId);
}
