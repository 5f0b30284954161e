package com.vallalor.publishing.monitoring.api.consumers;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.api.IMonitoredMethod;
import com.vallalor.publishing.monitoring.api.IMonitoringConsumer;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds up the monitored calls of each method into the metric (as {@code <method>.count} and
 * {@code <method>.duration_ms}, with what they threw), and reports the metric when closed.
 */
public class AggregatedMethodMetricsConsumer implements IMonitoringConsumer {

    private final IMetric m_metric;
    private final Map<String, long[]> m_totals = new HashMap<>();

    public AggregatedMethodMetricsConsumer(IMetric metric) {
        m_metric = metric;
    }

    @Override
    public synchronized void accept(IMonitoredMethod method) {
        final long[] total = m_totals.computeIfAbsent(method.getName(), name -> new long[2]);
        total[0]++;
        total[1] += method.getDurationInMs();
        m_metric.annotate(method.getName() + ".count", total[0]);
        m_metric.annotate(method.getName() + ".duration_ms", total[1]);
        method.getException().ifPresent(e -> m_metric.markException(e, method.getName()));
    }

    @Override
    public void close() {
        m_metric.report();
    }
}
