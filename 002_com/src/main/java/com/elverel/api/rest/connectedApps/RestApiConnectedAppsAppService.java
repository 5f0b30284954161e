package com.elverel.api.rest.connectedApps;

import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.viewmodels.ConnectedApplicationType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.connectedapps.IConnectedApp;
import com.elverel.domain.user.connectedapps.IConnectedAppSecret;
import com.elverel.domain.user.connectedapps.IConnectedAppsService;
import com.elverel.domain.user.connectedapps.exceptions.ConnectedAppNotFoundException;
import com.elverel.domain.user.connectedapps.exceptions.ConnectedAppSecretNotFoundException;
import com.elverel.domain.user.connectedapps.exceptions.InvalidDomainSafelistException;
import com.elverel.domain.user.connectedapps.exceptions.SecretLimitExceededException;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Application service to manage Connected Application rest API calls.
 *
 */
@Component
public class RestApiConnectedAppsAppService implements IRestApiConnectedAppsAppService {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(RestApiConnectedAppsAppService.class);

    private final IConnectedAppsService m_connectedAppService;
    private final IFeatureFlagService m_featureFlagService;

    /**
     * Both dependencies are constructor-injected into final fields and set once.
     */
    @Autowired
    public RestApiConnectedAppsAppService(final IConnectedAppsService connectedAppsService, final IFeatureFlagService featureFlagService) {
        m_connectedAppService = connectedAppsService;
        m_featureFlagService = featureFlagService;
    }

    /**
     * Takes a user authenticated object ({@link IAuthenticatedUser}) and returns the
     * list of connected apps belonging to the site indicated by the user authenticated object.
     * @param authUser
     *     Authenticated user object indicating the site to return the connected apps for.
     * @return
     *     Response object containing a list of connected apps for the requested site.
     */
    @Override
    public TsResponse getConnectedApps(final IAuthenticatedUser authUser)
    {
        // The flag check sits outside the try, as in every method here, so its
        // FeatureNotEnabledException propagates as is. Inside the try, the catch-all would turn it
        // into a generic bad request.
        checkFeatureFlagEnabledForSite(authUser.getSiteLuid());
        try {
            // getUser() is read inside the try, so a failure there also ends up as the generic bad
            // request.
            S_LOGGER.info("User={} queries Connected Applications on Site={}", authUser.getUser().getLuid(), authUser.getSiteLuid());
            List<IConnectedApp> connectedAppsList = m_connectedAppService.getConnectedAppsBySite(authUser);
            // An empty result yields a response with an empty list element, not an error.
            return ConnectedAppViewModelFactory.createConnectedAppsResponse(connectedAppsList);
        }
        catch (PermissionDeniedException e)
        {
            // Permission failures map to forbidden with the admin-required code.
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                    "errors.forbidden.detail.connected_apps", e);
        }
        catch (Exception e)
        {
            // Every other failure becomes a bad request with the generic connected-app code.
            // Specific catches must stay above this one.
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_CONNECTED_APP_ERROR,
                    "errors.bad_request.summary", e);
        }
    }

    /**
     * Returns the connected app with the clientId passed, if it exists.
     * @param authUser
     *     Authenticated user object indicating who is trying to get a connected app.
     * @param clientId
     *     ID used to identify the connected app to be retrieved.
     * @return
     *     Response object containing a connected app with the clientId specified.
     */
    @Override
    public TsResponse getConnectedApp(IAuthenticatedUser authUser, String clientId)
    {
        checkFeatureFlagEnabledForSite(authUser.getSiteLuid());
        try {
            S_LOGGER.info("User={} on Site={} queries Connected Applications with Client ID={}", authUser.getUser().getLuid(), authUser.getSiteLuid(), clientId);
            // The service reports a missing app as ConnectedAppNotFoundException, which is mapped
            // to not found below.
            IConnectedApp connectedApp = m_connectedAppService.getConnectedApp(authUser, clientId);
            return ConnectedAppViewModelFactory.createConnectedAppResponse(connectedApp);
        }
        catch (PermissionDeniedException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                    "errors.forbidden.detail.connected_apps", e);
        }
        catch (ConnectedAppNotFoundException e)
        {
            // The client ID is handed to the error as a message argument.
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.CONNECTED_APP_NOT_FOUND,
                    "errors.resource_not_found.detail.connected_app", e, clientId);
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_CONNECTED_APP_ERROR,
                    "errors.bad_request.summary", e);
        }
    }

    /**
     * Creates a new connected app with the values of the request.
     * @param authUser
     *     Authenticated user making the request.
     * @param connectedAppsRequest
     *     Input object with the name and projectId of the connected app to be created.
     * @return
     *     Response object containing the created connected app.
     */
    @Override
    public TsResponse createConnectedApp(final IAuthenticatedUser authUser, final ConnectedApplicationType connectedAppsRequest)
    {
        checkFeatureFlagEnabledForSite(authUser.getSiteLuid());

        // We know name cannot be null
        if (StringUtils.trimToNull(connectedAppsRequest.getName()) == null)
        {
            // Null, empty and whitespace-only names are all rejected, since trimToNull turns "  "
            // into null. This throw is before the try, so the catch-all does not rewrap it.
            throw new BadRequestRestException("Name cannot be null.", RestApiErrorResponseCode.INVALID_PARAMETER_VALUE,
                    "errors.bad_request.detail.connected_app.name");
        }

        try {

            S_LOGGER.info("User={} on Site={} creates Connected Applications with name={}, projectId={}, isEnabled={}, isUnrestrictedEmbedding={}, domainSafelist={}",
                    authUser.getUser().getLuid(), authUser.getSiteLuid(), connectedAppsRequest.getName(), connectedAppsRequest.getProjectId(), connectedAppsRequest.isEnabled(), connectedAppsRequest.isUnrestrictedEmbedding(), connectedAppsRequest.getDomainSafelist());

            // The name goes to the service untrimmed; trimming is used only for the check above.
            // The Boolean flags and the safelist pass through as received, null included.
            IConnectedApp connectedApp = m_connectedAppService.createConnectedApp(authUser, connectedAppsRequest.getName(), connectedAppsRequest.getProjectId(), connectedAppsRequest.isEnabled(), connectedAppsRequest.isUnrestrictedEmbedding(), connectedAppsRequest.getDomainSafelist());
            // Only the generated client ID is logged here.
            S_LOGGER.info("Connected Applications created successfully with Client ID={}", connectedApp.getClientId());
            return ConnectedAppViewModelFactory.createConnectedAppResponse(connectedApp);
        }
        catch (InvalidDomainSafelistException e)
        {
            // An invalid domain safelist is a parameter error with its own detail, distinct from
            // the generic code. This catch must precede the catch-all.
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.INVALID_PARAMETER_VALUE,
                    "errors.bad_request.detail.connected_app.domain_safelist", e);
        }
        catch (PermissionDeniedException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                    "errors.forbidden.detail.connected_apps", e);
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_CONNECTED_APP_ERROR,
                    "errors.bad_request.summary", e);
        }
    }

    /**
     * Updates the connected app with the clientId specified.
     *
     * @param authUser
     *     Authenticated user making the request.
     *
     * @param clientId
     *     The ID of the connected app to update.
     *
     * @param request
     *     Input object with the new values of the connected app.
     *
     * @return
     *     Response object containing the updated connected app.
     */
    @Override
    public TsResponse updateConnectedApp(IAuthenticatedUser authUser, String clientId, ConnectedApplicationType request)
    {
        checkFeatureFlagEnabledForSite(authUser.getSiteLuid());

        // We know that name cannot be a zero-length string
        if (request.getName() != null && StringUtils.trimToNull(request.getName()) == null) {
            // A null name is allowed on update. Only a name that is present but blank is rejected.
            throw new BadRequestRestException("Name cannot be null.", RestApiErrorResponseCode.INVALID_PARAMETER_VALUE,
                    "errors.bad_request.detail.connected_app.name");
        }
        // Unlike create, the name is trimmed before use: " Sales " becomes "Sales", and null stays
        // null.
        String appName = StringUtils.trim(request.getName());
        String projectId = request.getProjectId();
        Boolean isEnabled = request.isEnabled();
        Boolean isUnrestrictedEmbedding = request.isUnrestrictedEmbedding();
        // Any of these may be null. They go to the service unchanged, so the meaning of null is
        // the service's rule.
        String domainSafelist = request.getDomainSafelist();

        try
        {
            S_LOGGER.info("User={} on Site={} updates Connected Applications with name={}, projectId={}, isEnabled={}, isUnrestrictedEmbedding={}, domainSafelist={}", authUser.getUser().getLuid(), authUser.getSiteLuid(), appName, projectId, isEnabled, isUnrestrictedEmbedding, domainSafelist);
            IConnectedApp connectedApp = m_connectedAppService.updateConnectedApp(authUser, clientId, appName, projectId, isEnabled, isUnrestrictedEmbedding, domainSafelist);
            return ConnectedAppViewModelFactory.createConnectedAppResponse(connectedApp);
        }
        catch (InvalidDomainSafelistException e)
        {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.INVALID_PARAMETER_VALUE,
                    "errors.bad_request.detail.connected_app.domain_safelist", e);
        }
        catch (PermissionDeniedException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                    "errors.forbidden.detail.connected_apps", e);
        }
        catch (ConnectedAppNotFoundException e)
        {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.CONNECTED_APP_NOT_FOUND,
                    "errors.resource_not_found.detail.connected_app", e, clientId);
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_CONNECTED_APP_ERROR,
                    "errors.bad_request.summary", e);
        }
    }

    /**
     * Deletes the connected app with the clientId specified.
     *
     * @param authUser
     *     Authenticated user making the request.
     *
     * @param clientId
     *     The id of the intended connected app to delete.
     */
    @Override
    public void deleteConnectedApp(IAuthenticatedUser authUser, String clientId)
    {
        checkFeatureFlagEnabledForSite(authUser.getSiteLuid());
        try {
            S_LOGGER.info("User={} on Site={} deletes Connected Applications with Client ID={}", authUser.getUser().getLuid(), authUser.getSiteLuid(), clientId);
            // Nothing is returned; success is the absence of an exception.
            m_connectedAppService.deleteConnectedApp(authUser, clientId);
        }
        catch (PermissionDeniedException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                    "errors.forbidden.detail.connected_apps", e);
        }
        catch (ConnectedAppNotFoundException e)
        {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.CONNECTED_APP_NOT_FOUND,
                    "errors.resource_not_found.detail.connected_app", e, clientId);
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_CONNECTED_APP_ERROR,
                    "errors.bad_request.summary", e);
        }
    }

    /**
     * Creates a connected app secret for the connected app with the clientId passed.
     *
     * @param authUser
     *     Authenticated user making the request.
     *
     * @param clientId
     *     The clientid of the connected app the new secret is created for.
     *
     * @return
     *     Response object containing the newly created connected app secret element.
     */
    @Override
    public TsResponse createSecret(IAuthenticatedUser authUser, String clientId)
    {
        checkFeatureFlagEnabledForSite(authUser.getSiteLuid());
        try {
            S_LOGGER.info("User={} on Site={} creates Connected Applications Secret with Client ID={}", authUser.getUser().getLuid(), authUser.getSiteLuid(), clientId);
            IConnectedAppSecret secret = m_connectedAppService.createSecret(authUser, clientId);
            // Only the secret ID is logged, never the value.
            S_LOGGER.info("Connected Applications Secret created successfully with Secret ID={}", secret.getId());
            // This response includes the secret value. App views list secrets by ID and creation
            // time only.
            return ConnectedAppViewModelFactory.createSecretResponse(secret);

        }
        catch (PermissionDeniedException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                    "errors.forbidden.detail.connected_apps", e);
        }
        catch (SecretLimitExceededException e)
        {
            // Hitting the secret limit is a bad request with its own code, so it can be told apart
            // from other failures.
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.EXCEEDED_SECRET_LIMIT_ERROR,
                    "errors.bad_request.detail.connected_app.exceeds_secret_limit", e);
        }
        catch (ConnectedAppNotFoundException e)
        {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.CONNECTED_APP_NOT_FOUND,
                    "errors.resource_not_found.detail.connected_app", e, clientId);
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_CONNECTED_APP_ERROR,
                    "errors.bad_request.summary", e);
        }
    }

    /**
     * Returns a connected app secret. clientId and secretId are used to identify the connected app and the secret element to get.
     *
     * @param authUser
     *     Authenticated user object containing information about the authenticated user who requested the connected app secret element.
     *
     * @param clientId
     *     Id used to identify the connected app the connected app secret element belongs to.
     *
     * @param secretId
     *     Id used to identify the secret element to be get.
     *
     * @return
     *     Response object containing the retrieved secret element.
     */
    @Override
    public TsResponse getSecret(IAuthenticatedUser authUser, String clientId, String secretId) throws Exception
    {
        checkFeatureFlagEnabledForSite(authUser.getSiteLuid());
        try {
            S_LOGGER.info("User={} on Site={} queries Connected Applications Secret with Client ID={}, Secret ID={}", authUser.getUser().getLuid(), authUser.getSiteLuid(), clientId, secretId);
            // The secret is looked up by the pair of IDs. A missing app and a missing secret map
            // to different not-found codes below.
            IConnectedAppSecret secret = m_connectedAppService.getSecretByClientIdAndSecretId(authUser, clientId, secretId);
            // This response also carries the secret value.
            return ConnectedAppViewModelFactory.createSecretResponse(secret);
        }
        catch (PermissionDeniedException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                    "errors.forbidden.detail.connected_apps", e);
        }
        catch (ConnectedAppNotFoundException e)
        {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.CONNECTED_APP_NOT_FOUND,
                    "errors.resource_not_found.detail.connected_app", e, clientId);
        }
        catch (ConnectedAppSecretNotFoundException e)
        {
            // Both IDs are passed as message arguments for the secret-not-found detail.
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.CONNECTED_APP_SECRET_NOT_FOUND,
                    "errors.resource_not_found.detail.connected_app_secret", e, clientId, secretId);
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_CONNECTED_APP_ERROR,
                    "errors.bad_request.summary", e);
        }
    }

    /**
     * Deletes a connected app secret identified by the request specific parameters.
     *
     * @param authUser
     *     Authenticated user object containing info about the user who requested the action.
     *
     * @param clientId
     *     Id used to identify the connected app the connected app secret element belongs to.
     *
     * @param secretId
     *     Id used to identify the secret element to be deleted.
     */
    @Override
    public void deleteSecret(IAuthenticatedUser authUser, String clientId, String secretId)
    {
        checkFeatureFlagEnabledForSite(authUser.getSiteLuid());
        try {
            S_LOGGER.info("User={} on Site={} deletes Connected Applications Secret with Client ID={}, Secret ID={}", authUser.getUser().getLuid(), authUser.getSiteLuid(), clientId, secretId);
            // Same error mapping as getSecret. Success returns nothing.
            m_connectedAppService.deleteConnectedAppSecret(authUser, clientId, secretId);
        }
        catch (PermissionDeniedException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                    "errors.forbidden.detail.connected_apps", e);
        }
        catch (ConnectedAppNotFoundException e)
        {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.CONNECTED_APP_NOT_FOUND,
                    "errors.resource_not_found.detail.connected_app", e, clientId);
        }
        catch (ConnectedAppSecretNotFoundException e)
        {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.CONNECTED_APP_SECRET_NOT_FOUND,
                    "errors.resource_not_found.detail.connected_app_secret", e, clientId, secretId);
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_CONNECTED_APP_ERROR,
                    "errors.bad_request.summary", e);
        }
    }

    /**
     * check the feature flag OAuthExternalAuthorizationServer, if it is enabled for site
     *
     * @param siteLuid
     *     Luid of the site to check the feature flag for.
     */
    private void checkFeatureFlagEnabledForSite(String siteLuid)
    {
        // The flag is checked per site under the name "OAuthExternalAuthorizationServer". Every
        // public method calls this before doing any work.
        if ( ! m_featureFlagService.isEnabledForSite("OAuthExternalAuthorizationServer", siteLuid))
        {
            // Callers invoke this outside their try blocks, so this exception is not mapped to a
            // REST exception in this class.
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "ConnnectedApps API is not enabled.");
        }
    }

}
