/*
 * Builds the publishing metric source as a Spring bean, backed by a compound sink that passes each
 * metric event to a set of named sinks. A logger sink is always added; New Relic sinks are added
 * when the app config enables them, and an Endeavour sink when its feature flag is set. All of
 * these sinks share one exception mapper, whose causal chain strategy is given a fixed filter of
 * class names.
 */
package com.elverel.domain.publishing.metric;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.metrics.MetricSource;
import com.vallalor.publishing.metrics.contracts.IMetricEvent;
import com.vallalor.publishing.metrics.contracts.IMetricSource;
import com.vallalor.publishing.metrics.exceptions.DefaultExceptionMapper;
import com.vallalor.publishing.metrics.exceptions.ExceptionCausalChainStrategy;
import com.vallalor.publishing.metrics.sinks.CompoundMetricSink;
import com.vallalor.publishing.metrics.sinks.logging.LoggerMetricSink;
import com.vallalor.publishing.metrics.sinks.newrelic.NewRelicCustomEventMetricSink;
import com.vallalor.publishing.metrics.sinks.newrelic.NewRelicTransactionAnnotatorMetricSink;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.publishing.endeavour.EndeavourPublishEventSink;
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

/**
 * Configures the metrics sinks to which the IPublishingMetricSource writes.
 */
@Configuration
public class PublishingServiceMetricConfiguration {
   private final Logger m_logger = LoggerFactory.getLogger(PublishingServiceMetricConfiguration.class);

   @Autowired
   @Bean
   public IPublishingMetricSource publishingServiceMetricSource
         (IAppConfig appConfig, IErrorInfoProvider errorInfoProvider) {
      // metricSink is called directly here rather than injected as a bean, so the sinks it builds
      // belong to this source alone.
      IMetricSource source = new MetricSource(metricSink(appConfig, errorInfoProvider));
      return new PublishingMetricSource(source);
   }

   private DefaultExceptionMapper createExceptionMapper(IErrorInfoProvider errorInfoProvider) {
      Map<String, Set<String>> exceptionFilter = createExceptionFilter();
      return new ExceptionMapper(new ExceptionCausalChainStrategy(exceptionFilter), errorInfoProvider);
   }

   private static Map<String, Set<String>> createExceptionFilter() {
      Map<String, Set<String>> exceptionFilter = new HashMap<>();
      // Both entries map to null sets, and the map is wrapped read-only before
      // ExceptionCausalChainStrategy receives it.
      exceptionFilter.put("com.elverel.domain.content.util.TableauExceptionUtils", null);
      exceptionFilter.put("com.elverel.domain.content.publishing.PublishingExceptionFactory", null);

      return Collections.unmodifiableMap(exceptionFilter);
   }

   public Consumer<IMetricEvent> metricSink(IAppConfig appConfig, IErrorInfoProvider errorInfoProvider) {
      DefaultExceptionMapper exceptionMapper = createExceptionMapper(errorInfoProvider);

      Map<String, Consumer<IMetricEvent>> sinks = new HashMap<>();
      // The logger sink is added before any config lookup, so it is present even if the checks
      // below throw.
      sinks.put("Logger", new LoggerMetricSink(exceptionMapper));

      // If reading the New Relic setting or building its sinks throws, the failure is logged and
      // skipped, and metrics still go to the other sinks.
      try {
         if (appConfig.getBool("vizportal.newrelic_enabled")) {
            sinks.put("NewRelicCustomEvent", new NewRelicCustomEventMetricSink(exceptionMapper));
            sinks.put("NewRelicTransactionAnnotater", new NewRelicTransactionAnnotatorMetricSink(exceptionMapper));
         }
      } catch (Exception e) {
         m_logger.warn("Unable to set up publishing metric sink", e);
      }

      // This check has its own try, so a failure here leaves the logger sink and any New Relic
      // sinks in place.
      try {
         if (FeatureFlags.isFeatureFlagSet(appConfig, "EndeavourJava")) {
            sinks.put("Endeavour", new EndeavourPublishEventSink());
         }
      } catch (Exception e) {
         m_logger.warn("Unable to setup EndeavourPublishEventSink");
      }

      // Sinks are keyed by name in a HashMap, so this code does not fix their order inside the
      // compound sink.
      return new CompoundMetricSink(sinks);
   }
}
