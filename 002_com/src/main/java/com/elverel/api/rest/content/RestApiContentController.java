/*
 * Maps HTTP routes for a user's favorites, recently viewed views and content locations onto calls
 * to RestApiContentAppService, under a path whose first segment is the API version and with XML or
 * JSON output. Each handler takes the version, the authenticated user and the path or body values
 * that Spring and the custom parameter annotations resolve. It makes exactly one app-service call,
 * and handlers that return data wrap the resulting TsResponse with
 * RestApiUtils.wrapResponseWithVersion. The only shared state is the set of final collaborators
 * set in the constructor, so handlers need no call order and keep nothing between requests.
 */
package com.elverel.api.rest.content;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFieldsParam;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiFilterQueryParam;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiPagingParams;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiSortFieldsParam;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.ViewType;
import com.elverel.api.shared.impl.CommonAppService;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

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

@ApiRegistry(teamAlias = "ssasContentManagement")
@RestController()
@RequestMapping(value = "/{apiVersion}",
        produces = { "application/xml;charset=utf-8",
                     "application/json;charset=utf-8" })
public class RestApiContentController
{
    //region Members
    private final Logger m_logger = LoggerFactory.getLogger(RestApiContentController.class);
    // Every handler in this class delegates its work to this service; the controller only turns
    // HTTP input into arguments for it and wraps what it returns.
    private final RestApiContentAppService m_restContentApiAppService;
    private final CommonAppService m_commonAppService;
    //endregion Members

    //region Injected Properties
    private final IRemoteIP m_remoteIP;
    //endregion Injected Properties

    //region Construction
    @Autowired
    public RestApiContentController(
            RestApiContentAppService restContentApiAppService,
            CommonAppService commonAppService,
            IRemoteIP remoteIP) throws Exception
    {
        // The collaborators are assigned once here and are final, so all requests handled by this
        // controller share the same instances and no handler reassigns them.
        m_restContentApiAppService = restContentApiAppService;
        m_commonAppService = commonAppService;
        m_remoteIP = remoteIP;
    }
    //endregion

    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "CS", "CRASS", "Postgres", "ES" },
            supports = "Favorites")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_5)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
            method = RequestMethod.GET,
            value = "/sites/{siteLuid}/favorites/{userLuid}")
    @com.newrelic.api.agent.Trace(dispatcher = true)
    @Instrumented("api.rest.getFavorites")
    public IRestApiResponse getFavorites(@RestApiVersionParam RestApiVersion apiVersion,
                                         IAuthenticatedUser authUser,
                                         @PathVariable String userLuid,
                                         @RestApiPagingParams PagingParams pagingParams,
                                         @RestApiFilterQueryParam(type = RestApiResourceType.Favorite) RestApiFilterQuery filterQuery,
                                         @RestApiSortFieldsParam(type = RestApiResourceType.Favorite) List<SortOrderClause> sortClauses,
                                         @RestApiFieldsParam(type = RestApiResourceType.Favorite) RestApiFieldsList fieldsList,
                                         HttpServletRequest request)
    {
        // The server URL is read from the request only for V3_2 and later; for example, a V3_1
        // call passes null to the service, while a V3_2 or V3_5 call passes the URL returned by
        // m_remoteIP.getServerUrl(request).
        String serverUrl = apiVersion.isEqualToOrAfter(RestApiVersion.V3_2) ? m_remoteIP.getServerUrl(request) : null;
        // When no filter query was resolved, a FilterParams built from true and an empty list is
        // passed instead, so the service never receives null filter parameters; sort clauses,
        // paging and the fields list are passed exactly as the parameter resolvers produced them.
        TsResponse response = m_restContentApiAppService.getFavorites(apiVersion, authUser, userLuid,
                                                                      filterQuery != null ? filterQuery.getFilterParams() : new FilterParams(true, new ArrayList<>()),
                                                                      sortClauses, pagingParams, fieldsList, serverUrl);
        // The requested version and the service's TsResponse are combined into the
        // IRestApiResponse that Spring serializes in one of the produce types, with the 200 status
        // taken from @ResponseStatus.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Reordering favorites is offered only from V3_9 and returns no body, so a successful call
    // answers 200 with empty content.
    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "CS", "postgres", "CRASS", "es" },
            supports = "Favorites")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
            method = RequestMethod.PUT,
            value = "/sites/{siteLuid}/orderFavorites/{userLuid}")
    @com.newrelic.api.agent.Trace(dispatcher = true)
    @Instrumented("api.rest.orderFavorites")
    public void orderFavorites(@RestApiVersionParam RestApiVersion apiVersion,
                               IAuthenticatedUser authUser,
                               @PathVariable String userLuid,
                               @RequestBody TsRequest tsRequest,
                               HttpServletRequest request) throws Exception
    {
        // Only the favorite orderings from the request body reach the service; they are passed
        // without any check in this method, and apiVersion and request are not forwarded.
        m_restContentApiAppService.orderFavorites(authUser, userLuid, tsRequest.getFavoriteOrderings());
    }

    // This PUT shares its path with the GET in getFavorites, so the HTTP method alone decides
    // whether the caller lists favorites or adds one.
    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "CS", "postgres" },
            supports = "Favorites")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
            method = RequestMethod.PUT,
            value = "/sites/{siteLuid}/favorites/{userLuid}")
    @com.newrelic.api.agent.Trace(dispatcher = true)
    @Instrumented("api.rest.addToFavorites")
    public IRestApiResponse addToFavorites(@RestApiVersionParam RestApiVersion apiVersion,
                                           IAuthenticatedUser authUser,
                                           @PathVariable String userLuid,
                                           @RequestBody TsRequest tsRequest,
                                           HttpServletRequest request) throws Exception
    {
        // The same V3_2 gate as in getFavorites applies, so a V2_0 to V3_1 call sends null and
        // later versions send the server URL.
        String serverUrl = apiVersion.isEqualToOrAfter(RestApiVersion.V3_2) ? m_remoteIP.getServerUrl(request) : null;
        // Only the single favorite element from the request body is added, together with the
        // version, user and target user identifier.
        TsResponse response = m_restContentApiAppService.addToFavorites(apiVersion, authUser, userLuid,
                                                                        tsRequest.getFavorite(), serverUrl);
        // The TsResponse from the add is wrapped with the requested version just as in the listing
        // call.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Removing a view is offered from V2_0 and answers 204 No Content because the handler returns
    // void.
    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "CS", "postgres" },
            supports = "Favorites")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(
            method = RequestMethod.DELETE,
            value = "/sites/{siteLuid}/favorites/{userLuid}/views/{viewLuid}")
    @com.newrelic.api.agent.Trace(dispatcher = true)
    @Instrumented("api.rest.deleteViewFromFavorites")
    public void deleteViewFromFavorites(@RestApiVersionParam RestApiVersion apiVersion,
                                        IAuthenticatedUser authUser,
                                        @PathVariable String userLuid,
                                        @PathVariable String viewLuid) throws Exception
    {
        // The version only gates availability through @RestApiMethod and is not forwarded; removal
        // is keyed by the caller, the target user and the view identifier.
        m_restContentApiAppService.removeViewFromFavorites(authUser, userLuid, viewLuid);
    }

    // Workbook removal follows the same pattern as view removal, offered from V2_0 with a 204
    // response.
    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "CS", "postgres" },
            supports = "Favorites")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(
            method = RequestMethod.DELETE,
            value = "/sites/{siteLuid}/favorites/{userLuid}/workbooks/{workbookLuid}")
    @com.newrelic.api.agent.Trace(dispatcher = true)
    @Instrumented("api.rest.deleteWorkbookFromFavorites")
    public void deleteWorkbookFromFavorites(@RestApiVersionParam RestApiVersion apiVersion,
                                            IAuthenticatedUser authUser,
                                            @PathVariable String userLuid,
                                            @PathVariable String workbookLuid)
    {
        // As with the other removals, the service receives the authenticated user, the target user
        // identifier and the workbook identifier, and nothing else.
        m_restContentApiAppService.removeWorkbookFromFavorites(authUser, userLuid, workbookLuid);
    }

    // Flow removal is offered only from V3_3, so earlier versions do not reach this handler under
    // the @RestApiMethod floor.
    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "CS", "postgres" },
            supports = "Favorites")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(
            method = RequestMethod.DELETE,
            value = "/sites/{siteLuid}/favorites/{userLuid}/flows/{flowLuid}")
    @com.newrelic.api.agent.Trace(dispatcher = true)
    @Instrumented("api.rest.deleteFlowFromFavorites")
    public void deleteFlowFromFavorites(@RestApiVersionParam RestApiVersion apiVersion,
                                        IAuthenticatedUser authUser,
                                        @PathVariable String userLuid,
                                        @PathVariable String flowLuid)
    {
        // The flow identifier from the path is passed unchanged to the service along with both
        // users.
        m_restContentApiAppService.removeFlowFromFavorites(authUser, userLuid, flowLuid);
    }

    // Metric removal is offered only from V3_7 and uses the same 204 response as the other
    // removals.
    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "CS", "postgres" },
            supports = "Favorites")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(
            method = RequestMethod.DELETE,
            value = "/sites/{siteLuid}/favorites/{userLuid}/metrics/{metricLuid}")
    @com.newrelic.api.agent.Trace(dispatcher = true)
    @Instrumented("api.rest.deleteMetricFromFavorites")
    public void deleteMetricFromFavorites(@RestApiVersionParam RestApiVersion apiVersion,
                                          IAuthenticatedUser authUser,
                                          @PathVariable String userLuid,
                                          @PathVariable String metricLuid)
    {
        // The metric identifier from the path goes to the service unchanged, with no version
        // argument.
        m_restContentApiAppService.removeMetricFromFavorites(authUser, userLuid, metricLuid);
    }

    // Collection removal has the highest floor of the favorites removals, V3_10.
    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "CS", "postgres" },
            supports = "Favorites")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_10)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(
            method = RequestMethod.DELETE,
            value = "/sites/{siteLuid}/favorites/{userLuid}/collections/{collectionLuid}")
    @com.newrelic.api.agent.Trace(dispatcher = true)
    @Instrumented("api.rest.deleteCollectionFromFavorites")
    public void deleteCollectionFromFavorites(@RestApiVersionParam RestApiVersion apiVersion,
                                              IAuthenticatedUser authUser,
                                              @PathVariable String userLuid,
                                              @PathVariable String collectionLuid)
    {
        // The collection identifier from the path is passed unchanged to the service.
        m_restContentApiAppService.removeCollectionFromFavorites(authUser, userLuid, collectionLuid);
    }

    // Data source removal is offered from V2_3, later than views and workbooks but earlier than
    // the other content types.
    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "CS", "postgres" },
            supports = "Favorites")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(
            method = RequestMethod.DELETE,
            value = "/sites/{siteLuid}/favorites/{userLuid}/datasources/{datasourceLuid}")
    @com.newrelic.api.agent.Trace(dispatcher = true)
    @Instrumented("api.rest.deleteDatasourceFromFavorites")
    public void deleteDatasourceFromFavorites(@RestApiVersionParam RestApiVersion apiVersion,
                                              IAuthenticatedUser authUser,
                                              @PathVariable String userLuid,
                                              @PathVariable String datasourceLuid)
    {
        // The data source identifier from the path is passed unchanged to the service.
        m_restContentApiAppService.removeDatasourceFromFavorites(authUser, userLuid, datasourceLuid);
    }

    // Project removal is offered from V3_1 and answers 204 like the other removals.
    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "CS", "postgres" },
            supports = "Favorites")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_1)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(
            method = RequestMethod.DELETE,
            value = "/sites/{siteLuid}/favorites/{userLuid}/projects/{projectLuid}")
    @com.newrelic.api.agent.Trace(dispatcher = true)
    @Instrumented("api.rest.deleteProjectFromFavorites")
    public void deleteProjectFromFavorites(@RestApiVersionParam RestApiVersion apiVersion,
                                           IAuthenticatedUser authUser,
                                           @PathVariable  String userLuid,
                                           @PathVariable String projectLuid)
    {
        // The project identifier from the path is passed unchanged to the service with both users.
        m_restContentApiAppService.removeProjectFromFavorites(authUser, userLuid, projectLuid);
    }

    // Marking a view as recently viewed is a PUT on the view's own path, offered from V3_4; unlike
    // the favorites handlers it carries no New Relic trace annotation, only @Instrumented.
    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            supports = "Recents")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
            method = RequestMethod.PUT,
            value = "/sites/{siteLuid}/views/{viewLuid}")
    @Instrumented("api.rest.markRecentlyViewed")
    public IRestApiResponse markViewAsRecent(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String viewLuid,
            @RequestBody TsRequest tsRequest,
            HttpServletRequest request)
    {
        // The view element from the body is passed to the service together with the view
        // identifier taken from the path.
        ViewType viewType = tsRequest.getView();
        // Here apiVersion is forwarded to the service as well, ahead of the view element, the user
        // and the identifier.
        TsResponse response = m_restContentApiAppService.markViewRecentlyViewed(apiVersion, viewType, authUser, viewLuid);
        // The service result is wrapped with the requested version before Spring serializes it
        // with status 200.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Listing recent content is registered with the SLOW latency profile, unlike the FAST profile
    // on every favorites and mark-recent handler here.
    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            dependencies = { "postgres" },
            supports = "Recents")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
            method = RequestMethod.GET,
            value = "/sites/{siteLuid}/content/recent")
    @Instrumented("api.rest.getDetailedRecents")
    public IRestApiResponse getRecentContent(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            HttpServletRequest request) throws Exception
    {
        // Unlike the favorites handlers, the server URL is fetched here with no version check, and
        // null is passed as the third argument to the service.
        TsResponse response = m_restContentApiAppService.getRecentContent(apiVersion, authUser, null, m_remoteIP.getServerUrl(request));
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Content location lookup is offered only from V3_13 and is registered under a different team
    // alias with none of the profile or dependency fields the other handlers set.
    @ApiRegistry(
            teamAlias = "slap")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_13)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
            method = RequestMethod.GET,
            value = "/sites/{siteLuid}/locations/{contentType}/{contentLuid}")
    @Instrumented("api.rest.getLocationForContent")
    public IRestApiResponse getLocationForContent(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String contentType,
            @PathVariable String contentLuid)
    {
        // The content type arrives as a raw path string and is handed to the service
        // uninterpreted, with the user last and without the version.
        TsResponse response = m_restContentApiAppService.getLocationForContent(contentType, contentLuid, authUser);
        // The location response is wrapped with the requested version in the same way as every
        // other data-returning handler.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }
}
