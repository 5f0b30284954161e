package com.elverel.domain.content.metrics.metadata;

import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.observers.IContentChangeMetadata;

/**
 * Stores the state of a change that happened to a metric.
 */
public interface IMetricChangeMetadata extends IContentChangeMetadata {
  /**
   * @return The metric that was created, updated or deleted.
   */
  IMetric getMetric();

  /**
   * @return The id of a site where metric change occurred.
   */
  int getSiteId();

  /**
   * @return The id of a metric which was modified.
   */
  int getMetricId();

  /**
   * @return LUID of a site which owns modified metric.
   */
  String getSiteLuid();

  /**
   * @return Event reason for change of the metric.
   */
  MetricLifeCycleEventType getChangeEventType();
}
