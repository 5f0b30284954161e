/*
 * Describes one metric measure: its field name, display name and table-calc info.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MetricMeasureInfoPresModel implements IPresentationModel {

  @JsonProperty(value = "metricsFieldName")
  public String fieldName;

  @JsonProperty(value = "displayName")
  public String displayName;

  @JsonProperty(value = "metricTableCalcInfo")
  public MetricTableCalcInfoPresModel metricTableCalcInfo;
}
