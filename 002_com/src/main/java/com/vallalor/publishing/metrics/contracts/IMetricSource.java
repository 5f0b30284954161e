package com.vallalor.publishing.metrics.contracts;

/**
 * Makes metrics that report to the sinks of this source.
 */
public interface IMetricSource {

    IMetric create(String metricId);
}
