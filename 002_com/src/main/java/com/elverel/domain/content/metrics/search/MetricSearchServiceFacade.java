/*
 * Chooses, on every call, which metric search implementation handles a request. The
 * content-exploration based MetricSearchService is used when both feature flags are active,
 * otherwise the general search service. Each public method forwards its arguments to whichever
 * implementation getMetricSearchService returns, so a flag change takes effect on the next call
 * without rebuilding the bean.
 */
package com.elverel.domain.content.metrics.search;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Routes metric searches to CRASS or to the legacy search service, depending on feature flags.
 */
@Component("MetricSearchServiceFacade")
@UseDelayedInstantiationProxy(
  justification = "DocumentCreator -> MetricService -> MetricSearchService -> SearchService -> IndexBuilder ->"
)
public class MetricSearchServiceFacade implements IMetricSearchService {
  /**
   * Both flags must be active together; turning on only one of them keeps every request on the
   * general search service.
   */
  public final static String SEARCH_METRICS_WITH_CRASS_FEATURE_FLAG = "SearchMetricsWithCrass";
  public final static String CRASS_ENABLED_FEATURE_FLAG = "DeployCRASS";
  private final ISearchService m_searchService;
  private final IFeatureActivationService m_featureActivationService;
  private final MetricSearchService m_metricSearchService;

  public MetricSearchServiceFacade(IFeatureActivationService featureActivationService,
                                   ISearchService searchService,
                                   MetricSearchService metricSearchService) {
    m_searchService = searchService;
    m_featureActivationService = featureActivationService;
    m_metricSearchService = metricSearchService;
  }

  private IMetricSearchService getMetricSearchService() {
    // Flags are read on each call rather than cached, and the deployment flag is checked first, so
    // the && skips the second lookup when it is off.
    if (m_featureActivationService.isFeatureActive(CRASS_ENABLED_FEATURE_FLAG) &&
            m_featureActivationService.isFeatureActive(SEARCH_METRICS_WITH_CRASS_FEATURE_FLAG)) {
      return m_metricSearchService;
    } else {
      return m_searchService;
    }
  }

  @Override
  public Map<String, Long> getMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams, ContentType contentType,
          Collection<String> statParams) {
    return getMetricSearchService().getMaxStatsMap(user, filterParams, contentType, statParams);
  }

  @Override
  public PageOfItems<IMetric> getMetrics(IAuthenticatedUser user, FilterParams filterParams,
          List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    return getMetricSearchService().getMetrics(user, filterParams, sortOrderClauses, pagingParams);
  }

  @Override
  public Map<String, Integer> getTagToMetricCountMap(IAuthenticatedUser user, FilterParams filterParams) {
    return getMetricSearchService().getTagToMetricCountMap(user, filterParams);
  }

  @Override
  public PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user, SearchIndexEntityType type,
          FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    // The caller's type argument is replaced with METRIC, so either implementation always receives
    // the metric entity type.
    return getMetricSearchService().getOwnerNamesWithCounts(
      user,
      SearchIndexEntityType.METRIC,
      filterParams,
      sortOrderClauses,
      pagingParams);
  }
}
