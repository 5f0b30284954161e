/*
 * Exposes schedule operations over HTTP under a path that starts with the API version, and
 * produces XML or JSON in UTF-8. Each handler receives the version, the authenticated user and any
 * path, paging or body values that Spring binds. It calls one matching method on the injected app
 * service and passes the returned TsResponse, with the version, to
 * RestApiUtils.wrapResponseWithVersion; deleteSchedule returns nothing instead. The app service,
 * set once in the constructor, is the state every handler shares. Only getScheduleExtracts is site
 * scoped; the other routes sit directly under the version segment.
 */
package com.elverel.api.rest.schedules;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiPagingParams;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.PagingParams;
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
 * The class-level mapping supplies the "/{apiVersion}" prefix, so "/schedules" below resolves to
 * paths such as "/<version>/schedules". The produces list limits responses to these two media
 * types.
 */
@ApiRegistry(teamAlias = "schedules-team")
@RestController
@RequestMapping(
    value = "/{apiVersion}",
    produces = { "application/xml;charset=utf-8", "application/json;charset=utf-8" })
public class RestApiScheduleController {

    private final Logger m_logger = LoggerFactory.getLogger(RestApiScheduleController.class);
    // Every handler delegates its work to this service. The controller adds no logic of its own
    // beyond choosing the status code and wrapping the result.
    private final IRestApiScheduleAppService m_appService;

    // The constructor only stores the injected service. No call on it is made here.
    @Autowired
    public RestApiScheduleController(
        IRestApiScheduleAppService appService) throws Exception {
        m_appService = appService;
    }

    // Runs once after injection and only logs a line. It does not touch the app service.
    @PostConstruct
    public void setUp() throws InterruptedException {
        m_logger.info("REST API: Schedule Controller initialized");
    }

    // Creating a schedule answers 201 instead of the default 200. The method is declared valid
    // from V2_3, and its user lookup is not bound to a site.
    @ApiRegistry(
        teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
        supports = "Schedules")
    @RestApiMethod(
        validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.CREATED)
    @RequestMapping(
        value = "/schedules",
        method = RequestMethod.POST)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented("api.rest.createSchedule")
    public IRestApiResponse createSchedule(
        @RestApiVersionParam RestApiVersion apiVersion,
        @RequestBody TsRequest tsRequest,
        IAuthenticatedUser authUser,
        @LanguageCodeParam LanguageCode languageCode) throws Exception {
        // Only the schedule element is read from the request body. Any other content of TsRequest
        // is ignored by this route.
        final TsResponse result = m_appService.createSchedule(authUser, tsRequest.getSchedule(), languageCode);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Deletion answers 204 and, with a void return, sends no body. The version parameter is bound
    // but not used in the method.
    @ApiRegistry(
        teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Schedules")
    @RestApiMethod(
        validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(
        value = "/schedules/{scheduleLuid}",
        method = RequestMethod.DELETE)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented("api.rest.deleteSchedule")
    public void deleteSchedule(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @PathVariable String scheduleLuid) throws Exception {
        // If the service throws, the exception leaves the method, and the 204 status is not the
        // outcome.
        m_appService.deleteSchedule(authUser, scheduleLuid);
    }

    // Reads one schedule by the luid in the path. Unlike the create, delete and update routes, it
    // declares no checked exceptions.
    @ApiRegistry(
        teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Schedules")
    @RestApiMethod(
        validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
        value = "/schedules/{scheduleLuid}",
        method = RequestMethod.GET)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented("api.rest.getSchedule")
    public IRestApiResponse getSchedule(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @PathVariable String scheduleLuid) {
        final TsResponse result = m_appService.getSchedule(authUser, scheduleLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // This route authenticates the user within the site scope of its path. Only
    // scheduleLuid and the paging values are passed on; the siteLuid path segment is matched but
    // not bound to a parameter.
    @ApiRegistry(
        teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Schedules")
    @RestApiMethod(
        validStartingFromVersion = RestApiVersion.V2_2)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
        value = "/sites/{siteLuid}/schedules/{scheduleLuid}/extracts",
        method = RequestMethod.GET)
    @WithRestApiAuthenticatedUser(siteScoped = true)
    @Instrumented("api.rest.getScheduleExtracts")
    public IRestApiResponse getScheduleExtracts(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @PathVariable String scheduleLuid,
        @RestApiPagingParams PagingParams pagingParams) {
        // The service receives the paging values unchanged. Any limits or defaults for page size
        // and number are applied outside this method.
        final TsResponse result = m_appService.getScheduleExtracts(authUser, scheduleLuid, pagingParams);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Lists schedules with paging but without a site segment. Together with getScheduleExtracts,
    // it is declared valid from V2_2, one version earlier than the other routes.
    @ApiRegistry(
        teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Schedules")
    @RestApiMethod(
        validStartingFromVersion = RestApiVersion.V2_2)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
        value = "/schedules",
        method = RequestMethod.GET)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented("api.rest.getSchedules")
    public IRestApiResponse getSchedules(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @RestApiPagingParams PagingParams pagingParams) {
        final TsResponse result = m_appService.getSchedules(authUser, pagingParams);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Replaces the schedule named in the path with the schedule element from the body. The luid
    // comes from the path, not from the body.
    @ApiRegistry(
        teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Schedules")
    @RestApiMethod(
        validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
        value = "/schedules/{scheduleLuid}",
        method = RequestMethod.PUT)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented("api.rest.updateSchedule")
    public IRestApiResponse updateSchedule(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @PathVariable String scheduleLuid,
        @RequestBody TsRequest tsRequest) throws Exception {
        // The path luid and the body schedule are passed separately. This keeps any luid in the
        // body from choosing the target here.
        final TsResponse result = m_appService.updateSchedule(authUser, scheduleLuid, tsRequest.getSchedule());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Unlike the other routes, this one is profiled SLOW and supports CustomSchedules. Its literal
    // "/schedules/migrate" POST does not conflict with the GET, PUT and DELETE routes on
    // "/schedules/{scheduleLuid}" because the methods differ.
    @ApiRegistry(
        teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW,
        supports = "CustomSchedules")
    @RestApiMethod(
        validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
        value = "/schedules/migrate",
        method = RequestMethod.POST)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented("api.rest.migrateToSelfServiceSchedulesForRefresh")
    public IRestApiResponse migrateToSelfServiceSchedulesForRefresh(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @RequestBody TsRequest tsRequest) throws Exception {
        // Reads the sites element, not the schedule element, from the request body. The service
        // receives it alongside the user.
        final TsResponse result = m_appService.migrateToSelfServiceSchedulesForRefresh(authUser, tsRequest.getSites());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }
}
