/*
 * Declares the connected application operations exposed to the REST layer; each takes the
 * authenticated user, and apps and secrets are addressed by clientId and, for secrets, secretId.
 */
package com.elverel.api.rest.connectedApps;

import com.elverel.api.rest.viewmodels.ConnectedApplicationType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IRestApiConnectedAppsAppService
{
    public TsResponse getConnectedApps(final IAuthenticatedUser authUser);

    public TsResponse createConnectedApp(final IAuthenticatedUser authUser, final ConnectedApplicationType connectedAppsRequest);

    public TsResponse getConnectedApp(final IAuthenticatedUser authUser, final String clientId);

    public TsResponse updateConnectedApp(final IAuthenticatedUser authUser, final String clientId, final ConnectedApplicationType connectedAppsRequest);

    /**
     * Both delete operations return nothing, so callers learn of failure only through thrown
     * exceptions.
     */
    public void deleteConnectedApp(final IAuthenticatedUser authUser, final String clientId);

    public TsResponse createSecret(final IAuthenticatedUser authUser, final String clientId);

    /**
     * Only this method declares a checked Exception, so its callers must catch or rethrow it.
     */
    public TsResponse getSecret(final IAuthenticatedUser authUser, final String clientId, final String secretId) throws Exception;

    public void deleteSecret(final IAuthenticatedUser authUser, final String clientId, final String secretId);
}
