package com.elverel.domain.content.metrics.service;

import java.util.List;

/**
 * Interface to abstract out using the Metrics service for finding if views are used by metrics.
 */
public interface IMetricCustomizedViewUsageService {

  /**
   * Returns whether a list of customized views are unused by any metrics.
   * @param siteId The site containing the views and metrics.
   * @param customizedViewIds The customized views to check.
   * @return true if all customized views are unused, false otherwise.
   */
  boolean areCustomizedViewsUnusedByMetrics(int siteId, List<Integer> customizedViewIds);
}
