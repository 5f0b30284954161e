/*
 * Holds one optional string, the table-calc tooltip for a measure, which is omitted when null.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MetricTableCalcInfoPresModel implements IPresentationModel {

  @JsonProperty(value = "measureTableCalcTooltip")
  public String measureTableCalcTooltip;
}
