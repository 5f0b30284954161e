/*
 * Serves site-scoped metric endpoints over REST: update by PUT, list by GET, fetch one by GET and
 * delete by DELETE, all under a path that carries the API version and the site id. Each handler
 * passes its bound arguments to the injected application service. Update, list and fetch also give
 * the service a server URL built from the incoming request, then wrap the service's TsResponse
 * with the requested API version. The two collaborators are set once by constructor injection and
 * shared by all handlers, and the controller keeps no other state.
 */
package com.elverel.api.rest.metrics;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.metrics.services.IMetricsRestApiAppService;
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
import com.elverel.core.spring.FeatureControl;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.List;

import javax.annotation.PostConstruct;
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

/**
 * Responses can be written as XML or JSON, both UTF-8, and Spring chooses between them through
 * content negotiation on the request.
 */
@ApiRegistry(teamAlias = "metrics")
@RestController
@RequestMapping(value = "/{apiVersion}/sites/{siteLuid}/metrics",
                produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8"})
public class MetricsRestApiController
{
  // Does all the metric work. The handlers below only unpack request data, forward it here and
  // wrap the result.
  private final IMetricsRestApiAppService m_appService;
  // Used only to turn each incoming servlet request into the server URL that the service receives.
  private final IRemoteIP m_remoteIP;
  private final static Logger LOGGER = LoggerFactory.getLogger(MetricsRestApiController.class);

  // Spring supplies both dependencies here, and because the fields are final they cannot be
  // swapped after construction.
  @Autowired
  public MetricsRestApiController(IRemoteIP remoteIP, IMetricsRestApiAppService metricsRestApiAppService)
  {
    m_remoteIP = remoteIP;
    m_appService = metricsRestApiAppService;
  }

  // Runs once per bean instance after constructor injection has completed, so the log line
  // confirms the controller was wired.
  @PostConstruct
  public void setUp()
  {
    LOGGER.info("Metrics REST API controller started successfully.");
  }

  // Marked as valid from API version 3.7 onward and as needing the MetricsProxy feature flag. A
  // successful update returns 200 with a body.
  @ApiRegistry(teamAlias = "metrics",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.FAST,
               dependencies = {"Solr", "MessageBus"},
               supports = {"Metrics"})
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
  @FeatureControl(requiredFeatureFlags = "MetricsProxy")
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/{metricLuid}", method = RequestMethod.PUT)
  @Instrumented("api.rest.updateMetric")
  public IRestApiResponse updateMetric(@RestApiVersionParam RestApiVersion apiVersion,
                                       IAuthenticatedUser authUser,
                                       @PathVariable String metricLuid,
                                       @RequestBody TsRequest tsRequest,
                                       HttpServletRequest request) throws Exception
  {
    // Only the metric part of the request body is forwarded. Spring rejects a request with a
    // missing body before this method runs, because @RequestBody is required by default.
    TsResponse result = m_appService.updateMetric(apiVersion,
                                                  authUser,
                                                  metricLuid,
                                                  tsRequest.getMetric(),
                                                  m_remoteIP.getServerUrl(request));

    // The same wrapping is used by the list and single-fetch handlers, so all three return a
    // response tied to the version the caller asked for.
    return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
  }


  // Paging, filter, sort and field selection are each bound by their own parameter annotation, and
  // each of the last three is typed to the Metric resource.
  @ApiRegistry(teamAlias = "metrics",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.FAST,
               dependencies = "Solr",
               supports = {"Metrics"})
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
  @FeatureControl(requiredFeatureFlags = "MetricsProxy")
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(method = RequestMethod.GET)
  @Instrumented("api.rest.getMetrics")
  public IRestApiResponse getMetrics(@RestApiVersionParam RestApiVersion apiVersion,
                                     IAuthenticatedUser authUser,
                                     @RestApiPagingParams PagingParams pagingParams,
                                     @RestApiFilterQueryParam(type = RestApiResourceType.Metric) RestApiFilterQuery filterQuery,
                                     @RestApiSortFieldsParam(type = RestApiResourceType.Metric) List<SortOrderClause> sortClauses,
                                     @RestApiFieldsParam(type = RestApiResourceType.Metric) RestApiFieldsList fieldsList,
                                     HttpServletRequest request)
  {
    // The arguments are passed in a different order from the method's parameters: filter, sort,
    // paging, fields. Keep this order if either signature changes.
    TsResponse result = m_appService.getMetrics(apiVersion,
                                                authUser,
                                                filterQuery,
                                                sortClauses,
                                                pagingParams,
                                                fieldsList,
                                                m_remoteIP.getServerUrl(request));

    return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
  }

  // Marked as valid from version 3.2, which is earlier than the list and update endpoints. It
  // lists no registry dependencies, unlike the other three handlers.
  @ApiRegistry(teamAlias = "metrics",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.FAST,
               supports = {"Metrics"})
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_2)
  @FeatureControl(requiredFeatureFlags = "MetricsProxy")
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/{metricLuid}", method = RequestMethod.GET)
  @Instrumented("api.rest.getMetric")
  public IRestApiResponse getMetric(@RestApiVersionParam RestApiVersion apiVersion,
                                    IAuthenticatedUser authUser,
                                    HttpServletRequest request,
                                    @PathVariable String metricLuid)
  {
    TsResponse result = m_appService.getMetric(apiVersion,
                                               authUser,
                                               metricLuid,
                                               m_remoteIP.getServerUrl(request));

    return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
  }

  // Registered with a SLOW latency profile. On success it answers 204 No Content, and since the
  // method returns void, no body is written.
  @ApiRegistry(teamAlias = "metrics",
               criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
               latencyProfile = ApiRegistry.LatencyProfile.SLOW,
               dependencies = {"Solr", "Metrics services", "MessageBus"},
               supports = {"Metrics"})
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_2)
  @FeatureControl(requiredFeatureFlags = "MetricsProxy")
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @RequestMapping(value = "/{metricLuid}", method = RequestMethod.DELETE)
  @Instrumented("api.rest.deleteMetric")
  public void deleteMetric(@RestApiVersionParam RestApiVersion apiVersion,
                           IAuthenticatedUser authUser,
                           @PathVariable String metricLuid)
  {
    // Only the user and the metric id reach the service. The bound apiVersion is not forwarded,
    // and no server URL is computed for deletion.
    m_appService.deleteMetric(authUser, metricLuid);
  }
}
