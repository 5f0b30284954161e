/*
 * Describes one metric timestamp: its field name, source field names and display name.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MetricTimestampInfoPresModel implements IPresentationModel {

  @JsonProperty(value = "metricsFieldName")
  public String fieldName;

  @JsonProperty(value = "timestampSourceFieldNames")
  public String[] timestampSourceFields;

  @JsonProperty(value = "displayName")
  public String displayName;
}
