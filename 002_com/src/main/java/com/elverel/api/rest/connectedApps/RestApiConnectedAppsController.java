/*
 * Exposes site-scoped REST endpoints under /{apiVersion}/sites/{siteLuid}/connected-applications
 * for listing, creating, reading, updating and deleting connected applications, and for creating,
 * reading and deleting their secrets. Each handler passes the authenticated user and any path or
 * body values to the one injected app service, which does the work. All handlers except the two
 * deletes then wrap the returned TsResponse with the request's API version through RestApiUtils.
 * Every handler carries the same registry metadata, a minimum version of V3_14 and a
 * SiteAdministrator role requirement, and responses are produced as UTF-8 XML or JSON.
 */
package com.elverel.api.rest.connectedApps;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * This class provides functionality for handling Connected App requests.
 */
@ApiRegistry(teamAlias = "coresvcsauth")
@RestController
@RequestMapping(value = "/{apiVersion}/sites/{siteLuid}/connected-applications", produces = {
        "application/xml;charset=utf-8", "application/json;charset=utf-8" })
public class RestApiConnectedAppsController {
    // Every endpoint delegates to this one collaborator; it is final, so the constructor sets it
    // once and all requests to this controller share it.
    private final IRestApiConnectedAppsAppService m_restApiConnectedAppsAppService;

    // Spring supplies the service bean through constructor injection when it creates the
    // controller.
    @Autowired
    public RestApiConnectedAppsController(IRestApiConnectedAppsAppService restApiConnectedAppsAppService) {
        m_restApiConnectedAppsAppService = restApiConnectedAppsAppService;
    }

    // Lists connected applications; the empty value in the mapping binds this handler to the base
    // collection path itself.
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"postgres"},
            supports = {"Connected Apps"}
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "", method = RequestMethod.GET)
    @Instrumented("api.rest.connectedApps.getConnectedApps")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    public IRestApiResponse getConnectedApps(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser) {

        // Only the authenticated user is passed on; the siteLuid path segment is not bound as a
        // parameter by this handler.
        TsResponse response = m_restApiConnectedAppsAppService.getConnectedApps(authUser);

        // Pairs the service result with the version parsed from the apiVersion path segment before
        // Spring serializes it as XML or JSON according to the produces list.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Creates a connected application from the request body and answers 201 Created when the call
    // returns normally.
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"postgres"},
            supports = {"Connected Apps"}
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.CREATED)
    @RequestMapping(value = "", method = RequestMethod.POST)
    @Instrumented("api.rest.connectedApps.createConnectedApp")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    public IRestApiResponse createConnectedApp(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @RequestBody TsRequest tsRequest) {

        // Only the connectedApplication element of the TsRequest body is forwarded, so any other
        // elements in the body have no effect here.
        TsResponse response = m_restApiConnectedAppsAppService.createConnectedApp(authUser, tsRequest.getConnectedApplication());

        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Reads one connected application, identified by the clientId path segment.
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"postgres"},
            supports = {"Connected Apps"}
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{clientId}", method = RequestMethod.GET)
    @Instrumented("api.rest.connectedApps.getConnectedApp")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    public IRestApiResponse getConnectedApp(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String clientId) {

        // clientId arrives as the raw path string and is handed to the service without parsing.
        TsResponse response = m_restApiConnectedAppsAppService.getConnectedApp(authUser, clientId);

        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Updates the application named by clientId, using the connectedApplication element from the
    // body as the new content.
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"postgres"},
            supports = {"Connected Apps"}
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{clientId}", method = RequestMethod.PUT)
    @Instrumented("api.rest.connectedApps.updateConnectedApp")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    public IRestApiResponse updateConnectedApp(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String clientId,
            @RequestBody TsRequest tsRequest) {

        // The target is chosen by the path value, which is passed alongside the body element
        // rather than taken from it.
        TsResponse response = m_restApiConnectedAppsAppService.updateConnectedApp(authUser, clientId, tsRequest.getConnectedApplication());

        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Deletes the application; the handler returns void, so success is a 204 No Content with no
    // body, and apiVersion is accepted but not used for wrapping.
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"postgres"},
            supports = {"Connected Apps"}
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/{clientId}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.connectedApps.deleteConnectedApp")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    public void deleteConnectedApp(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String clientId) {

        // If this call throws, the 204 set by the annotation is not sent; the exception goes on to
        // Spring's exception handling instead.
        m_restApiConnectedAppsAppService.deleteConnectedApp(authUser, clientId);
    }

    // Creates a new secret for the application; unlike createConnectedApp it reads no request
    // body, so all input comes from the path and the authenticated user.
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"postgres"},
            supports = {"Connected Apps"}
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.CREATED)
    @RequestMapping(value = "/{clientId}/secrets", method = RequestMethod.POST)
    @Instrumented("api.rest.connectedApps.createSecret")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    public IRestApiResponse createSecret(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String clientId) throws Exception {

        // The declared throws Exception lets checked failures from the service leave the handler
        // unwrapped.
        TsResponse response = m_restApiConnectedAppsAppService.createSecret(authUser, clientId);

        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Reads a single secret, addressed by both clientId and secretId in the path.
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"postgres"},
            supports = {"Connected Apps"}
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{clientId}/secrets/{secretId}", method = RequestMethod.GET)
    @Instrumented("api.rest.connectedApps.getSecret")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    public IRestApiResponse getSecret(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String clientId,
            @PathVariable String secretId) throws Exception {

        // Both identifiers are forwarded in path order, the client first and then the secret.
        TsResponse response = m_restApiConnectedAppsAppService.getSecret(authUser, clientId, secretId);

        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Deletes one secret; like deleteConnectedApp it returns void with a 204 status, but it
    // declares no checked exceptions.
    @ApiRegistry(
            teamAlias = "coresvcsauth",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = {"postgres"},
            supports = {"Connected Apps"}
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/{clientId}/secrets/{secretId}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.connectedApps.deleteSecret")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    public void deleteSecret(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String clientId,
            @PathVariable String secretId) {

        // Nothing is wrapped or returned, so the status code alone signals success.
        m_restApiConnectedAppsAppService.deleteSecret(authUser, clientId, secretId);
    }
}
