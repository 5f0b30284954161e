package com.elverel.api.rest.metrics.services;

import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.MetricType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * REST operations on metrics. The implementation checks that the metrics feature is active for the
 * caller's site before anything else. It turns domain failures into REST exceptions (not found,
 * forbidden, bad request, conflict), so callers only need to handle the REST exception types.
 * Luids are the public ids that clients send; internal integer ids never cross this interface.
 */
public interface IMetricsRestApiAppService {

  /**
   * Query Metric
   *
   * @param version The version of the REST API.
   * @param user The authenticated user.
   * @param metricLuid ID of the metric to be queried.
   * @param serverUrl Server URL
   *
   * @return metric info as a TsResponse
   */
  public TsResponse getMetric(RestApiVersion version, IAuthenticatedUser user, String metricLuid,
                               String serverUrl);

  /**
   * Queries the metrics on the site visible to the authenticated user.
   *
   * @param version          The version of the REST API.
   * @param authUser         The authenticated user.
   * @param filterQuery      The user provided filtering expression.
   * @param sortCriteria     Sort criteria.
   * @param pagingParams     Paging params to be used in query
   * @param fields           Fields to be returned to caller.
   * @param hostName         Used for building urls
   *
   * @return TsResponse containing the metrics to response to the caller.
   */
  TsResponse getMetrics(RestApiVersion version, IAuthenticatedUser authUser,
                         RestApiFilterQuery filterQuery, List<SortOrderClause> sortCriteria,
                         PagingParams pagingParams, RestApiFieldsList fields, String hostName);

  /**
   * Deletes a metric.
   *
   * @param authUser   The authenticated user.
   * @param metricLuid The id of the metric to be deleted.
   */
  void deleteMetric(IAuthenticatedUser authUser, String metricLuid);

  /**
   * Updates a metric. The metric's suspension, name, description, project id and owner may be updated through this API.
   *
   * @param version The version of the REST API.
   * @param authUser The authenticated user.
   * @param metricLuid metric id to be updated.
   * @param metric User provided data used to update the metric.
   * @param hostName Used for building urls
   *
   * @return TsResponse containing the metric to response to the caller.
   */
  TsResponse updateMetric(RestApiVersion version, IAuthenticatedUser authUser, String metricLuid,
                           MetricType metric, String hostName);

}
