/*
 * Creates a new Metric on each call, every one reporting to the single shared sink; the id is
 * passed through unchecked.
 */
package com.vallalor.publishing.metrics;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.metrics.contracts.IMetricEvent;
import com.vallalor.publishing.metrics.contracts.IMetricSource;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Makes metrics that report to one sink.
 */
public class MetricSource implements IMetricSource {

    private final Consumer<IMetricEvent> m_sink;

    public MetricSource(Consumer<IMetricEvent> sink) {
        // A null sink fails here rather than at the first report.
        m_sink = Objects.requireNonNull(sink);
    }

    @Override
    public IMetric create(String metricId) {
        return new Metric(metricId, m_sink);
    }
}
