/*
 * A table of metric data, given as a list of columns.
 */
package com.elverel.domain.content.metrics;

import java.util.List;

public interface IMetricDataTable {
  List<IMetricDataColumn> getMetricDataColumns();
}
