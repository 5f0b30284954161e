package com.elverel.domain.user.connectedapps;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The connected apps of a site. The repository keeps no store for them yet: its connected_apps
 * table holds only id, site_id and name (no client id, project, enabled, embedding or safelist
 * columns, and no secrets table), so every call says so rather than answer for apps it can't hold.
 */
@Service
public class ConnectedAppsService implements IConnectedAppsService {
    private static final String NO_STORE = "Connected apps have no store in the repository: the connected_apps "
        + "table lacks client id, project, enabled, embedding and domain safelist columns, and there is no "
        + "table of their secrets";

    @Override
    public List<IConnectedApp> getConnectedAppsBySite(IAuthenticatedUser user) {
        throw new UnsupportedOperationException(NO_STORE);
    }

    @Override
    public IConnectedApp getConnectedApp(IAuthenticatedUser user, String clientId) {
        throw new UnsupportedOperationException(NO_STORE);
    }

    @Override
    public IConnectedApp createConnectedApp(IAuthenticatedUser user, String name, String projectId, Boolean enabled,
                                            Boolean unrestrictedEmbedding, String domainSafelist) {
        throw new UnsupportedOperationException(NO_STORE);
    }

    @Override
    public IConnectedApp updateConnectedApp(IAuthenticatedUser user, String clientId, String name, String projectId,
                                            Boolean enabled, Boolean unrestrictedEmbedding, String domainSafelist) {
        throw new UnsupportedOperationException(NO_STORE);
    }

    @Override
    public void deleteConnectedApp(IAuthenticatedUser user, String clientId) {
        throw new UnsupportedOperationException(NO_STORE);
    }

    @Override
    public IConnectedAppSecret createSecret(IAuthenticatedUser user, String clientId) {
        throw new UnsupportedOperationException(NO_STORE);
    }

    @Override
    public IConnectedAppSecret getSecretByClientIdAndSecretId(IAuthenticatedUser user, String clientId, String secretId) {
        throw new UnsupportedOperationException(NO_STORE);
    }

    @Override
    public void deleteConnectedAppSecret(IAuthenticatedUser user, String clientId, String secretId) {
        throw new UnsupportedOperationException(NO_STORE);
    }

    @Override
    public String getEffectiveDomainSafelist(IAuthenticatedUser user, String clientId) {
        throw new UnsupportedOperationException(NO_STORE);
    }
}
