/*
 * Builds publishing metrics that carry the current request and session ids. Each metric reports
 * through a compound sink that always holds a logging sink, and also a
 * NewRelicCustomEventMetricSink when the configuration turns it on. Both sinks share one
 * DefaultExceptionMapper, whose causal-chain strategy gets a fixed, read-only filter map.
 * Construct the factory once, either from configuration or with a ready IMetricSource, then call
 * create for each operation to get a fresh metric from that shared source.
 */
package com.elverel.model.vizql.service.publishing.monitoring;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.metrics.MetricSource;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.metrics.contracts.IMetricEvent;
import com.vallalor.publishing.metrics.contracts.IMetricSource;
import com.vallalor.publishing.metrics.exceptions.DefaultExceptionMapper;
import com.vallalor.publishing.metrics.exceptions.ExceptionCausalChainStrategy;
import com.vallalor.publishing.metrics.sinks.CompoundMetricSink;
import com.vallalor.publishing.metrics.sinks.logging.LoggerMetricSink;
import com.vallalor.publishing.metrics.sinks.newrelic.NewRelicCustomEventMetricSink;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * This class can be used when it is necessary to make more specific configurations to the Metric Source that is
 * created.
 *
 * One example of such a configuration can be seen in this class, where the exception mapper used by the sinks is
 * given an exception filter.
 *
 */
class WebSaveMetricFactory {
    /**
     * Field initializers run before either constructor body, so metricSink can already log through
     * this logger while the constructor is still running.
     */
    protected Logger m_logger = LoggerFactory.getLogger(WebSaveMetricFactory.class);

    private final IMetricSource m_metricSource;

    /**
     * The sink chain is built only once here, and the resulting MetricSource serves every later
     * create call.
     */
    WebSaveMetricFactory(IAppConfig appConfig) {
        m_metricSource = new MetricSource(metricSink(appConfig));
    }

    WebSaveMetricFactory(IMetricSource metricSource) {
        // A null source throws NullPointerException at construction, so create never meets a null
        // source later.
        m_metricSource = Objects.requireNonNull(metricSource);
    }

    IMetric create(String operationName) {
        IMetric metric = m_metricSource.create(operationName);
        addBasicAttributes(metric);
        return metric;
    }

    private void addBasicAttributes(IMetric metric) {
        // Both ids are read from the MDC of the thread that calls create. For the ids to belong to
        // the right request, create has to run on that request's thread.
        metric.annotate("request_id", MDC.get("requestId"));
        metric.annotate("session_id", MDC.get("vqlsessionid"));
    }

    private static DefaultExceptionMapper createExceptionMapper() {
        Map<String, Set<String>> exceptionFilter = createExceptionFilter();
        return new DefaultExceptionMapper(new ExceptionCausalChainStrategy(exceptionFilter));
    }

    private static Map<String, Set<String>> createExceptionFilter() {
        Map<String, Set<String>> exceptionFilter = new HashMap<>();
        exceptionFilter.put("com.elverel.domain.content.util.TableauExceptionUtils", null);
        exceptionFilter.put("com.elverel.domain.content.publishing.PublishingExceptionFactory", null);
        // The map is read-only once returned, so nothing that holds it through the strategy can
        // change it.
        return Collections.unmodifiableMap(exceptionFilter);
    }

    private Consumer<IMetricEvent> metricSink(IAppConfig appConfig) {
        DefaultExceptionMapper exceptionMapper = createExceptionMapper();
        Map<String, Consumer<IMetricEvent>> sinks = new HashMap<>();
        sinks.put("Logger", new LoggerMetricSink(exceptionMapper));
        try {
            // If reading this setting or building the sink throws, the warning is logged and the
            // compound sink is built with only the logger sink.
            if (appConfig.getBool("vizqlserver.newrelic_enabled")) {
                sinks.put("NewRelicCustomEvent", new NewRelicCustomEventMetricSink(exceptionMapper));
            }
        }
        catch (Exception e) {
            m_logger.warn("Unable to set up publishing metric sink", e);
        }
        return new CompoundMetricSink(sinks);
    }
}
