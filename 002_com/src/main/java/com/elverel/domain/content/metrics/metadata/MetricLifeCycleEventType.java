/*
 * Names the kind of change a metric went through.
 */
package com.elverel.domain.content.metrics.metadata;

public enum MetricLifeCycleEventType {
  Create,
  Update,
  Delete
}
