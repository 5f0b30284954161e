/*
 * Describes one column of metric data: the value column name, a DataType and its array of values.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.enums.DataType;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MetricDataColumnPresModel implements IPresentationModel {

  /**
   * The field name fieldName is read from the valueColumn key.
   */
  @JsonProperty(value = "valueColumn")
  public String fieldName;

  @JsonProperty(value = "dataType")
  public DataType dataType;

  @JsonProperty(value = "metricDataValues")
  public MetricDataValuePresModel[] dataValues;
}
