/*
 * Exposes two PATCH endpoints, valid from API version V3_10, that update the data of a published
 * data source, one of them for a single connection. Each endpoint only forwards its arguments to a
 * static body method, adding itself as the controller and a null join point. The closures in this
 * package call those same bodies from a captured state array. Both bodies read the request ID
 * header, hand the work to the injected app service, mark the response 202 Accepted and wrap the
 * service result with the API version. The service field is the only state, and it is set once at
 * construction.
 */
package com.elverel.api.rest.hyper;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.shared.Throttled;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * API endpoints to work with Hyper API (update extract on the server)
 */

@RestController
@RequestMapping(value = "/{apiVersion}", produces = { MediaType.APPLICATION_XML_VALUE + ";charset=utf-8", MediaType.APPLICATION_JSON_VALUE + ";charset=utf-8" })
public class RestApiHyperController {

    // Header name read on each request; getHeader returns null when the client omits the header,
    // and that null is passed on to the service as the request ID.
    private static final String REQUEST_ID_OPT = "RequestID";
    // The static bodies have no this, so they read this field through their controller argument.
    private final RestApiHyperAppService m_restApiHyperAppService;

    // Spring injects the app service through this constructor, and with no setter the field cannot
    // change afterwards.
    @Autowired
    public RestApiHyperController(RestApiHyperAppService restApiHyperAppService)
    {
        m_restApiHyperAppService = restApiHyperAppService;
    }

    /**
     * Update the data of the hyper connection in a published data source over the REST api.
     */
    @ApiRegistry(teamAlias="hyper")
    @Instrumented("api.rest.updateHyperDataPublishedDatasource")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_10)
    @RequestMapping(value = "sites/{siteLuid}/datasources/{datasourceLuid}/connections/{connectionLuid}/data", method = RequestMethod.PATCH)
    @Throttled("api.rest.hyper")
    public IRestApiResponse updateHyperDataPublishedDatasource(
            @RestApiVersionParam final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            @RequestBody final TsRequest tsRequest,
            @RequestParam(value = "uploadSessionId", required = false) final String uploadSessionId,
            @PathVariable final String datasourceLuid,
            @PathVariable final String connectionLuid,
            final HttpServletRequest request,
            final HttpServletResponse response)
    {
        // Passing this lets the static body reach the service field, and the closure path supplies
        // the same controller from slot 0 of its state.
        return updateWithConnectionBody(this, apiVersion, authUser, tsRequest, uploadSessionId, datasourceLuid, connectionLuid, request, response, null);
    }

    /**
     * Update the data in a published data source over the REST api.
     */
    @ApiRegistry(teamAlias="hyper")
    @Instrumented("api.rest.updateHyperDataPublishedDatasource")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_10)
    @RequestMapping(value = "sites/{siteLuid}/datasources/{datasourceLuid}/data", method = RequestMethod.PATCH)
    @Throttled("api.rest.hyper")
    public IRestApiResponse updateHyperDataPublishedDatasource(
            @RestApiVersionParam final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            @RequestBody final TsRequest tsRequest,
            @RequestParam(value = "uploadSessionId", required = false) final String uploadSessionId,
            @PathVariable final String datasourceLuid,
            final HttpServletRequest request,
            final HttpServletResponse response)
    {
        // Same flow as the connection endpoint without the connection ID, so the body hands the
        // service no connection.
        return updateWithoutConnectionBody(this, apiVersion, authUser, tsRequest, uploadSessionId, datasourceLuid, request, response, null);
    }

    /**
     * Body of the update for a given connection; also run by the around-advice closure.
     */
    static final IRestApiResponse updateWithConnectionBody(
            final RestApiHyperController controller,
            final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final TsRequest tsRequest,
            final String uploadSessionId,
            final String datasourceLuid,
            final String connectionLuid,
            final HttpServletRequest request,
            final HttpServletResponse response,
            final JoinPoint joinPoint)
    {
        // The ID, or null when the header is absent, goes to the service together with the update.
        final String requestId = request.getHeader(REQUEST_ID_OPT);
        // The data source and connection IDs come from the URL path, while the upload session ID
        // may be null because its query parameter is optional.
        final TsResponse tsResponse = controller.m_restApiHyperAppService.updateHyperDataDatasource(authUser, tsRequest, uploadSessionId, datasourceLuid, connectionLuid, requestId);
        // The 202 status is only set after the service returns without throwing; an exception
        // skips both this and the wrapping below.
        response.setStatus(HttpStatus.ACCEPTED.value());
        // The service result is combined with the requested API version before Spring serializes
        // it as XML or JSON.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, tsResponse);
    }

    /**
     * Body of the update without a connection; also run by the around-advice closure.
     */
    static final IRestApiResponse updateWithoutConnectionBody(
            final RestApiHyperController controller,
            final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final TsRequest tsRequest,
            final String uploadSessionId,
            final String datasourceLuid,
            final HttpServletRequest request,
            final HttpServletResponse response,
            final JoinPoint joinPoint)
    {
        final String requestId = request.getHeader(REQUEST_ID_OPT);
        // Identical service call to the connection variant except that the connection ID is null.
        final TsResponse tsResponse = controller.m_restApiHyperAppService.updateHyperDataDatasource(authUser, tsRequest, uploadSessionId, datasourceLuid, null, requestId);
        // As in the connection body, ACCEPTED is set only after a normal return from the service.
        response.setStatus(HttpStatus.ACCEPTED.value());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, tsResponse);
    }
}
