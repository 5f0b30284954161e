package com.elverel.domain.content.metrics.service;

/**
 * Metric operations keyed by site and metric luid, plus the numeric view id.
 */
public interface IMetricInternalService {

    /**
     * Updates the connected view name of a metric.
     *
     * @param siteLuid        String luid of site
     * @param metricLuid      String luid of metric
     * @param connectedViewId int Id of the connected view
     */
    void updateViewsMetricsConnectedViewName(String siteLuid, String metricLuid, int connectedViewId);
}
