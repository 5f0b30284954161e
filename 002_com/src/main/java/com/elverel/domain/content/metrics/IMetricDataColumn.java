/*
 * A named, typed column of metric data, with its values exposed as separate lists per element
 * type.
 */
package com.elverel.domain.content.metrics;

import java.util.List;

public interface IMetricDataColumn {
  String getName();
  String getType();
  List<String> getStrings();
  List<Long> getLongs();
  List<Double> getDoubles();
  List<String> getDateTimes();
  List<Boolean> getBooleans();
}
