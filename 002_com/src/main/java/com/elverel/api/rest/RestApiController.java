package com.elverel.api.rest;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.impl.RestApiAuthenticationAppService;
import com.elverel.api.rest.materializedviews.RestApiDataAccelerationAppService;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.webhooks.IRestApiTagService;
import com.elverel.api.throttling.IApiThrottlingService;
import com.elverel.core.user.auth.RemoteIPChainResolver;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every route sits under the /{apiVersion} prefix and can answer in XML or JSON. The tag routes
 * also carry {siteLuid}, but no handler here binds it. Only the item luid and the authenticated
 * user reach the operation.
 */
@RestController
@RequestMapping(value = "/{apiVersion}", produces = { "application/xml;charset=utf-8", "application/json;charset=utf-8" })
public class RestApiController
{
    /* publishing options */
    public static final String PUBLISHING_OPTION_REQUEST_ID = "requestId";
    private final Logger m_logger = LoggerFactory.getLogger(RestApiController.class);

    private final RestApiAuthenticationAppService  m_restApiAuthenticationAppService;
    private final IRestApiAppService               m_restApiAppService;
    private final IRestApiTagService               m_restApiTagService;
    private final IRemoteIP                        m_remoteIP;
    private final RemoteIPChainResolver            m_topographyResolver;
    private final RestApiDataAccelerationAppService m_restApiDataAccelerationAppService;
    private final IApiThrottlingService            m_apiThrottlingService;

    @Autowired
    public RestApiController(
            final RestApiAuthenticationAppService restApiAuthenticationAppService,
            final IRemoteIP remoteIP,
            final IRestApiAppService restApiAppService,
            final IRestApiTagService restApiTagService,
            final RestApiDataAccelerationAppService restApiDataAccelerationAppService,
            final IApiThrottlingService apiThrottlingService)
        throws Exception
    {
        m_restApiAuthenticationAppService = restApiAuthenticationAppService;
        m_remoteIP = remoteIP;
        m_restApiAppService = restApiAppService;
        m_restApiTagService = restApiTagService;
        // The resolver wraps the same IRemoteIP instance the controller holds, so both read client
        // addresses from one source.
        m_topographyResolver = new RemoteIPChainResolver(m_remoteIP);
        m_restApiDataAccelerationAppService = restApiDataAccelerationAppService;
        m_apiThrottlingService = apiThrottlingService;
    }

    // Runs once after constructor injection has finished. It only records that the controller came
    // up.
    @PostConstruct
    public void setUp()
        throws InterruptedException
    {
        m_logger.info("REST API controller started successfully.");
    }

    @Instrumented("swaggerui")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_12)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/swagger-ui", method = RequestMethod.GET)
    public IRestApiResponse doSwagger(
            @RestApiVersionParam RestApiVersion apiVersion)
    {

        // The requested apiVersion is accepted but not used. The page always reports
        // RestApiVersion.CURRENT, whichever version prefix the caller used.
        return new SwaggerUIRestApiResponse(true, RestApiVersion.CURRENT.getApiVersion());
    }

    // The four tag handlers share one pattern: build the matching add-tags operation for the item
    // luid, run it, and wrap the result. They differ only in item type and first valid version:
    // workbooks from V2_0, datasources and views from V2_6, metrics from V3_7.
    @Instrumented("api.rest.addTagsToDatasource")
    @ApiRegistry(
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            teamAlias = "stylish",
            supports = { "Tags" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_6)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/tags", method = RequestMethod.PUT)
    public IRestApiResponse addTagsToDatasource(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String datasourceLuid,
            @RequestBody TsRequest tsRequest)
        throws Exception
    {
        // tsRequest.tags goes to the operation unchanged, so a body without tags reaches it as
        // whatever the deserializer left in that field. The user and the tag service are passed to
        // every operation. The operation, not this method, decides what the user may change.
        final TsResponse response = new AddTagsToDatasourceAppOperation(
            authUser,
            m_restApiTagService,
            datasourceLuid,
            tsRequest.tags)
            .performOperation();

        // Wrapping with the caller's apiVersion lets the response be written for the version named
        // in the path, not the current one.
        return new TsRestApiResponse<TsResponse>(response, apiVersion);
    }

    @Instrumented("api.rest.addTagsToView")
    @ApiRegistry(
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            teamAlias = "stylish",
            supports = { "Tags" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_6)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/views/{viewLuid}/tags", method = RequestMethod.PUT)
    public IRestApiResponse addTagsToView(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String viewLuid,
            @RequestBody TsRequest tsRequest)
        throws Exception
    {
        final TsResponse response = new AddTagsToViewAppOperation(
            authUser,
            m_restApiTagService,
            viewLuid,
            tsRequest.tags)
            .performOperation();

        return new TsRestApiResponse<TsResponse>(response, apiVersion);
    }

    @Instrumented("api.rest.addTagsToWorkbook")
    @ApiRegistry(
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            teamAlias = "stylish",
            supports = { "Tags" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/tags", method = RequestMethod.PUT)
    public IRestApiResponse addTagsToWorkbook(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String workbookLuid,
            @RequestBody TsRequest tsRequest)
        throws Exception
    {
        final TsResponse response = new AddTagsToWorkbookAppOperation(
            authUser,
            m_restApiTagService,
            workbookLuid,
            tsRequest.tags)
            .performOperation();

        return new TsRestApiResponse<TsResponse>(response, apiVersion);
    }

    @Instrumented("api.rest.addTagsToMetric")
    @ApiRegistry(
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            teamAlias = "stylish",
            supports = { "Tags" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/metrics/{metricLuid}/tags", method = RequestMethod.PUT)
    public IRestApiResponse addTagsToMetric(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String metricLuid,
            @RequestBody TsRequest tsRequest)
        throws Exception
    {
        final TsResponse response = new AddTagsToMetricAppOperation(
            authUser,
            m_restApiTagService,
            metricLuid,
            tsRequest.tags)
            .performOperation();

        return new TsRestApiResponse<TsResponse>(response, apiVersion);
    }

}
