/*
 * Wraps an array of metric data columns under metricDataColumns.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MetricDataPresModel implements IPresentationModel {

  @JsonProperty(value = "metricDataColumns")
  public MetricDataColumnPresModel[] columns;
}
