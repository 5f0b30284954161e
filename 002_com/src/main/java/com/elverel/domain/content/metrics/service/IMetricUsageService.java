package com.elverel.domain.content.metrics.service;

/**
 * Interface to abstract out using the Metrics service for finding metric usages.
 */
public interface IMetricUsageService {

  /**
   * Returns whether any metric exists for the given workbook.
   * @param workbookId to check for metrics
   * @param siteId id of the site containing the workbook
   * @return true if site contains a metric from this workbook, false otherwise.
   */
  public boolean hasMetricsForWorkbook(int workbookId, int siteId);
}
