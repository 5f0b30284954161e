package com.elverel.domain.content.metrics;

/**
 * Defines a column to be queried and displayed for a metric.
 */
public interface IMetricDisplayColumn {
  String getColumnName();
  /**
   * The display name is separate from the column name used in the query.
   */
  String getColumnDisplayName();
  AggregationMethod getAggregationMethod();
}
