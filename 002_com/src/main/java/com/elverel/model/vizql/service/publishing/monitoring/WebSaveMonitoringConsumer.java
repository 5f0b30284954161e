/*
 * Gathers per-method timings and failures into one metric and reports that metric when closed.
 */
package com.elverel.model.vizql.service.publishing.monitoring;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.api.IMonitoredMethod;
import com.vallalor.publishing.monitoring.api.IMonitoringConsumer;

class WebSaveMonitoringConsumer implements IMonitoringConsumer {
    private final IMetric m_metric;

    WebSaveMonitoringConsumer(IMetric metric) {
        m_metric = metric;
    }

    public void close() {
        m_metric.report();
    }

    @Override
    public void accept(IMonitoredMethod monitoredMethod) {
        // Each method name becomes an attribute holding its duration in milliseconds. A method
        // that failed also has its exception marked under the same name.
        m_metric.annotate(monitoredMethod.getName(), monitoredMethod.getDurationInMs());
        monitoredMethod.getException().ifPresent(e -> m_metric.markException(e, monitoredMethod.getName()));
    }
}
