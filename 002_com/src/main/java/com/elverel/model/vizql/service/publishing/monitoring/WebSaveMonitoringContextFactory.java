/*
 * Spring service that hands out monitoring scopes for publishing operations. The constructor reads
 * the minimum-duration threshold and builds one filter, one method-exit logging consumer and one
 * metric factory. Every scope shares these three objects. Each create call builds a new metric
 * named after the operation and wraps it in an aggregating consumer chained ahead of the shared
 * logging consumer. It then starts thread instrumentation with that chain.
 */
package com.elverel.model.vizql.service.publishing.monitoring;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.api.IMonitoringConsumer;
import com.vallalor.publishing.monitoring.api.IMonitoringFilter;
import com.vallalor.publishing.monitoring.api.consumers.AggregatedMethodMetricsConsumer;
import com.vallalor.publishing.monitoring.api.consumers.ConsumerChain;
import com.vallalor.publishing.monitoring.api.consumers.MethodExitLoggingConsumer;
import com.vallalor.publishing.monitoring.api.filters.MinDurationFilter;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Factory that configures PublishingInstrumentedManager to NewRelic with defaults.
 */
@Service
public class WebSaveMonitoringContextFactory {

    protected static final Logger LOGGER = LoggerFactory.getLogger(WebSaveMonitoringContextFactory.class);

    private final IMonitoringFilter m_filter;
    private final IMonitoringConsumer m_loggingConsumer;
    private final WebSaveMetricFactory m_metricFactory;

    @Autowired
    public WebSaveMonitoringContextFactory(IAppConfig appConfig) {
        m_filter = createFilter(appConfig);
        m_loggingConsumer = new MethodExitLoggingConsumer();
        m_metricFactory = new WebSaveMetricFactory(appConfig);
    }

    public AutoCloseable create(String operationName) {
        IMonitoringConsumer consumer = createConsumerChain(operationName);
        return new WebSaveMonitoringContext(m_filter, consumer);
    }

    private IMonitoringFilter createFilter(IAppConfig appConfig) {
        // Nothing catches an exception from reading this setting, so a failure here fails
        // construction of the whole service, unlike the guarded sink setup.
        long duration = appConfig.getLong("publish.monitoring.instrumentation.minThresholdInMillis");
        return new MinDurationFilter(duration);
    }

    private IMonitoringConsumer createConsumerChain(String operationName) {
        IMetric metric = m_metricFactory.create(operationName);
        AggregatedMethodMetricsConsumer consumer = new AggregatedMethodMetricsConsumer(metric);
        // Calls that pass the filter reach the aggregating consumer first and the logging consumer
        // second.
        return new ConsumerChain(Arrays.asList(new IMonitoringConsumer[]{consumer, m_loggingConsumer}));
    }
}
