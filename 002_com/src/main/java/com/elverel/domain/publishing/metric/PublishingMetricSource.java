/*
 * Wraps a required metric source and creates every metric under the single name PublishMetrics, so
 * all publishing metrics made here share that name; getSource exposes the wrapped source.
 */
package com.elverel.domain.publishing.metric;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.metrics.contracts.IMetricSource;

import java.util.Objects;

public class PublishingMetricSource implements IPublishingMetricSource {
   public static final String METRICS_NAME = "PublishMetrics";
   private final IMetricSource m_source;

   public PublishingMetricSource(IMetricSource source) {
      this.m_source = Objects.requireNonNull(source);
   }

   public IMetric create() {
      return m_source.create(METRICS_NAME);
   }

   public IMetricSource getSource() {
      return m_source;
   }
}
