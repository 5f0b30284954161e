/*
 * Holds one metric data value: a special-value flag and enum, numeric long and double slots, and
 * string date and datetime slots.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.enums.MetricDataValueSpecial;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MetricDataValuePresModel implements IPresentationModel {

  /**
   * The primitives isSpecial, longValue and doubleValue are always written, defaulting to false or
   * 0. Their presence in the JSON therefore never shows which slot holds data.
   */
  @JsonProperty(value = "metricDataValueIsSpecial")
  public boolean isSpecial;

  @JsonProperty(value = "metricSpecialValue")
  public MetricDataValueSpecial specialValue;

  @JsonProperty(value = "metricLongValue")
  public long longValue;

  @JsonProperty(value = "metricDoubleValue")
  public double doubleValue;

  /**
   * The date and datetime values are strings and are dropped when null.
   */
  @JsonProperty(value = "metricDateValue")
  public String dateValue;

  @JsonProperty(value = "metricDatetimeValue")
  public String dateTimeValue;
}
