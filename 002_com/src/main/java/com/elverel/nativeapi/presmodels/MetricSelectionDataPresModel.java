/*
 * Bundles metric selection data: one calculation info object plus arrays of measure and timestamp
 * descriptions.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MetricSelectionDataPresModel implements IPresentationModel {

  @JsonProperty(value = "metricCalculationInfo")
  public MetricCalculationInfoPresModel calculationInfo;

  @JsonProperty(value = "metricMeasures")
  public MetricMeasureInfoPresModel[] measures;

  @JsonProperty(value = "metricTimestamps")
  public MetricTimestampInfoPresModel[] timestamps;
}
