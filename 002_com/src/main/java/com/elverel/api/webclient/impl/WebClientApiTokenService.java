package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.util.ApiTokenViewModels;
import com.elverel.api.webclient.viewmodels.ApiTokenViewModel;
import com.elverel.domain.exceptions.ApiTokenAlreadyRevokedException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IApiTokenService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Controller used to handle user API token requests from the web client.
 */
@ApiRegistry(teamAlias = "zephyr")
@WebClientApiMethodCollection
public class WebClientApiTokenService {

    private final Logger m_logger = LoggerFactory.getLogger(WebClientApiTokenService.class);

    private final IApiTokenService m_apiTokenService;

    /**
     * Autowired constructor
     *
     * @param apiTokenService api token service
     */
    @Autowired
    public WebClientApiTokenService(final IApiTokenService apiTokenService) {
        m_apiTokenService = apiTokenService;
    }

    /**
     * Return a list of all api tokens belonging to the current user.
     *
     * @param user The current user.
     * @return The list of api tokens owned by the user.
     */
    @RemotedMethod
    @Instrumented("api.webClient.getApiTokens")
    @ApiRegistry(
        teamAlias = "Cloud-Identity-Services",
        criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "SCIM"
    )
    public List<ApiTokenViewModel> getApiTokens(final IAuthenticatedUser user) {
        // Each token from getApiTokensIfNotRevoked becomes one view model, in the order the
        // service returns them.
        return m_apiTokenService.getApiTokensIfNotRevoked(user)
                .stream()
                .map(ApiTokenViewModels::fromApiToken)
                .collect(Collectors.toList());
    }

    /**
     * Generate a new api token for the current user using the given scope, or the default scope if none is given.
     *
     * @param user The current user.
     * @param apiToken The api token to create
     * @return The generated token
     */
    @RemotedMethod
    @Instrumented("api.webClient.createApiToken")
    @ApiRegistry(
        teamAlias = "Cloud-Identity-Services",
        criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
        latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
        supports = "SCIM"
    )
    public ApiTokenViewModel createApiToken(final IAuthenticatedUser user,
        @PayloadParameter("apiToken") final ApiTokenViewModel apiToken) {

        // Id and secret come back from the token service. A request that sets either one is
        // rejected rather than silently ignored. A null payload fails here with a
        // NullPointerException.
        if (apiToken.getId() != null || apiToken.getSecret() != null) {
            throw new InvalidParameterException(
                CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "ApiToken id and secret are output-only fields.");
        }

        String scope = apiToken.getScope();
        // An absent or zero-length scope falls back to the default. A whitespace-only scope such
        // as " " has length 1, so it is passed through unchanged.
        if (scope == null || scope.length() == 0) {
            scope = "groupusermgmt";
        }

        // The client name is passed through unchecked. Only the id and secret are validated by
        // this method.
        return ApiTokenViewModels.fromApiToken(m_apiTokenService.createApiToken(
            user,
            apiToken.getClientName(),
            scope
        ));
    }

    /**
     * Delete the api token with the given id.
     *
     * @param user current user
     * @param apiToken The api token to be revoked
     */
    @RemotedMethod
    @Instrumented("api.webClient.deleteApiToken")
    @ApiRegistry(
        teamAlias = "Cloud-Identity-Services",
        criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
        latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
        supports = "SCIM"
    )
    public void deleteApiToken(final IAuthenticatedUser user,
        @PayloadParameter("apiToken") final ApiTokenViewModel apiToken) {

        // Revocation is keyed on the id alone. The error message includes the whole payload to
        // help diagnose bad requests.
        if (apiToken.getId() == null) {
            throw new InvalidParameterException(
                CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "ApiToken id is a required parameter. Got " + apiToken.toString());
        }

        // A token that is already revoked is logged and treated as success, so repeated delete
        // requests do not fail. Any other exception from revokeApiToken still reaches the caller.
        try {
            m_apiTokenService.revokeApiToken(user, apiToken.getId());
        } catch (final ApiTokenAlreadyRevokedException apiEx) {
            m_logger.info("Ignoring duplicate attempt to delete API Token.", apiEx);
        }
    }
}
