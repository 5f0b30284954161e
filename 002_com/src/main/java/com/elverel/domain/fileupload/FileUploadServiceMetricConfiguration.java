/*
 * Registers the file-upload metric source as a Spring bean. One sink chain is built at startup: a
 * logger sink always, plus a New Relic custom-event sink when a config flag is on. Both sinks
 * share one exception mapper, which walks causal chains filtered by a fixed set of class names.
 * The bean is a lambda that asks the shared source for a metric named FileUploadMetrics.
 */
package com.elverel.domain.fileupload;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.metrics.MetricSource;
import com.vallalor.publishing.metrics.contracts.IMetricEvent;
import com.vallalor.publishing.metrics.contracts.IMetricSource;
import com.vallalor.publishing.metrics.exceptions.DefaultExceptionMapper;
import com.vallalor.publishing.metrics.exceptions.ExceptionCausalChainStrategy;
import com.vallalor.publishing.metrics.sinks.CompoundMetricSink;
import com.vallalor.publishing.metrics.sinks.logging.LoggerMetricSink;
import com.vallalor.publishing.metrics.sinks.newrelic.NewRelicCustomEventMetricSink;
import com.elverel.domain.publishing.metric.ExceptionMapper;
import com.elverel.nativeapi.error.IErrorInfoProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FileUploadServiceMetricConfiguration {

    private static Logger s_logger = LoggerFactory.getLogger(FileUploadServiceMetricConfiguration.class);

    public static final String METRICS_NAME = "FileUploadMetrics";

    @Bean
    @Autowired
    public IFileUploadServiceMetricSource getFileUploadMetricSource(IAppConfig appConfig, IErrorInfoProvider errorInfoProvider) {
        IMetricSource source = new MetricSource(configureMetricSink(appConfig, errorInfoProvider));
        // Each create call produces a new metric, but every metric feeds the same source and sink
        // chain.
        return () -> source.create(METRICS_NAME);
    }

    private static DefaultExceptionMapper createExceptionMapper(IErrorInfoProvider errorInfoProvider) {
        Map<String, Set<String>> exceptionFilter = createExceptionFilter();
        return new ExceptionMapper(new ExceptionCausalChainStrategy(exceptionFilter), errorInfoProvider);
    }

    /**
     * Keys are fully qualified class names and every value is null. The map is wrapped as
     * unmodifiable, so the strategy built from it cannot change it.
     */
    private static Map<String, Set<String>> createExceptionFilter() {
        Map<String, Set<String>> exceptionFilter = new HashMap<>();
        exceptionFilter.put("com.elverel.domain.content.util.TableauExceptionUtils", null);
        exceptionFilter.put("com.elverel.domain.content.publishing.PublishingExceptionFactory", null);
        return Collections.unmodifiableMap(exceptionFilter);
    }

    private static Consumer<IMetricEvent> configureMetricSink(IAppConfig appConfig, IErrorInfoProvider errorInfoProvider) {
        DefaultExceptionMapper exceptionMapper = createExceptionMapper(errorInfoProvider);
        // Sinks are keyed by name in a HashMap, so putting a second sink under an existing key
        // would replace the first.
        Map<String, Consumer<IMetricEvent>> sinks = new HashMap<>();

        //Always enable logger sink
        sinks.put("Logger", new LoggerMetricSink(exceptionMapper));

        // An exception from reading the flag or from building the New Relic sink is logged and
        // swallowed. Startup then continues with the logger sink alone.
        try {
            // Enable NewRelic sink if vizportal.newrelic_enabled config flag enabled
            if (appConfig.getProperty(
                "vizportal.newrelic_enabled",
                Boolean.class).orElse(false)) {
                sinks.put("NewRelicCustomEvent", new NewRelicCustomEventMetricSink(exceptionMapper));
            }
        } catch (Exception e) {
            s_logger.error("error", e);
        }

        return new CompoundMetricSink(sinks);
    }

}
