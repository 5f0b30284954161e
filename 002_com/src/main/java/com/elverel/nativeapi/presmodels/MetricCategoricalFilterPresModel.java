/*
 * Describes one categorical metric filter: a field name, a display name, a serialized value and a
 * formatted value.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MetricCategoricalFilterPresModel implements IPresentationModel {

  @JsonProperty(value = "metricsFieldName")
  public String fieldName;

  @JsonProperty(value = "displayName")
  public String displayName;

  /**
   * Holds the value in serialized form under metricDataValueSerialized.
   */
  @JsonProperty(value = "metricDataValueSerialized")
  public String value;

  /**
   * The formatted value is keyed formattedValue; the field name uIValue differs from it.
   */
  @JsonProperty(value = "formattedValue")
  public String uIValue;
}
