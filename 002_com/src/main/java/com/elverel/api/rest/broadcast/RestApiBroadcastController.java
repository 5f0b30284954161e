/*
 * Exposes four HTTP endpoints under /{apiVersion}/sites/{siteLuid}/broadcasts/views that add,
 * list, fetch and delete broadcast views. Annotations restrict each endpoint to site
 * administrators, make it valid from API version V3_14 on, and give it its own instrumentation
 * name under one shared throttle key. Every handler passes the authenticated user and any request
 * data straight to the injected application service. The three that return a body wrap the service
 * result with the requested API version, while delete returns nothing.
 */
package com.elverel.api.rest.broadcast;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.shared.Throttled;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/{apiVersion}", produces = { "application/xml;charset=utf-8",
    "application/json;charset=utf-8" })
public class RestApiBroadcastController {

    // The only collaborator every handler delegates to. It is final and set once in the
    // constructor, so the controller keeps no other state between requests.
    private final IRestApiBroadcastAppService m_restApiBroadcastAppService;

    // Spring supplies the service implementation through this constructor when it builds the
    // controller.
    @Autowired
    public RestApiBroadcastController(final IRestApiBroadcastAppService restApiBroadcastAppService) {
        m_restApiBroadcastAppService = restApiBroadcastAppService;
    }

    // Handles POST on the views collection. The overwrite query parameter is optional: a request
    // without it arrives as false, and a request with overwrite=true arrives as true. Both it and
    // the parsed request body are forwarded unchanged.
    @ApiRegistry(teamAlias = "Broadcast_Team", criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "FileServer", "Hyper", "DataServer", "Zeus" },
            supports = "BroadcastToPublic")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @RequestMapping(value = "/sites/{siteLuid}/broadcasts/views", method = RequestMethod.POST)
    @Instrumented("api.rest.putBroadcastView")
    @Throttled("api.rest.broadcast")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    public IRestApiResponse putBroadcastView(
            @RestApiVersionParam final RestApiVersion apiVersion,
        final IAuthenticatedUser authUser,
        @RequestBody final TsRequest tsRequest,
        @RequestParam(value = "overwrite", required = false, defaultValue = "false") final Boolean overwrite
    ) {
        // The service runs first, and only its returned result is wrapped with apiVersion, so the
        // response is tied to the version the client named in the path.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, m_restApiBroadcastAppService.putBroadcastView(
            authUser,
            tsRequest,
            overwrite));
    }

    // Handles GET on the same collection path as the POST above and is told apart by HTTP method.
    // It needs no body or parameters beyond the authenticated user.
    @ApiRegistry(teamAlias = "Broadcast_Team", criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "FileServer", "Hyper", "DataServer", "Zeus" },
            supports = "BroadcastToPublic")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @RequestMapping(value = "/sites/{siteLuid}/broadcasts/views", method = RequestMethod.GET)
    @Instrumented("api.rest.listBroadcastViews")
    @Throttled("api.rest.broadcast")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    public IRestApiResponse listBroadcastViews(
            @RestApiVersionParam final RestApiVersion apiVersion,
        final IAuthenticatedUser authUser
    ) {
        return RestApiUtils.wrapResponseWithVersion(apiVersion, m_restApiBroadcastAppService.listBroadcastViews(
            authUser));
    }

    // Handles GET for one view. The viewLuid path segment is bound by parameter name, and a normal
    // return is answered with status 200.
    @ApiRegistry(teamAlias = "Broadcast_Team", criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            dependencies = { "FileServer", "Hyper", "DataServer", "Zeus" },
            supports = "BroadcastToPublic")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/broadcasts/views/{viewLuid}", method = RequestMethod.GET)
    @Instrumented("api.rest.getBroadcastView")
    @Throttled("api.rest.broadcast")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    public IRestApiResponse getBroadcastView(
            @RestApiVersionParam final RestApiVersion apiVersion,
        final IAuthenticatedUser authUser,
        @PathVariable final String viewLuid
    ) {
        return RestApiUtils.wrapResponseWithVersion(apiVersion, m_restApiBroadcastAppService.getBroadcastView(
            authUser,
            viewLuid));
    }

    // Handles DELETE for one view. Because the method is void and marked NO_CONTENT, a normal
    // return answers with 204 and an empty body. An exception thrown by the service propagates out
    // of the handler instead.
    @ApiRegistry(teamAlias = "Broadcast_Team", criticalityProfile = ApiRegistry.CriticalityProfile.HIGH_IMPACT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            dependencies = { "FileServer", "Hyper", "DataServer", "Zeus" },
            supports = "BroadcastToPublic")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_14)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/broadcasts/views/{viewLuid}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteBroadcastView")
    @Throttled("api.rest.broadcast")
    @WithRestApiAuthenticatedUser(roleRequired = "SiteAdministrator")
    public void deleteBroadcastView(
            @RestApiVersionParam final RestApiVersion apiVersion,
        final IAuthenticatedUser authUser,
        @PathVariable final String viewLuid
    ) {
        // No response is built here, so unlike the other handlers nothing is wrapped with the API
        // version.
        m_restApiBroadcastAppService.deleteBroadcastView(
            authUser,
            viewLuid);
    }
}
