/*
 * Carries what a metric calculation needs: the visual ID, pane descriptor fields, and the
 * timestamp and measure each with a name, display name and format string. It also holds table-calc
 * info, categorical filters, timestamp source fields and the fiscal year start.
 */
package com.elverel.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.nativeapi.presmodels.nonGen.IPresentationModel;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MetricCalculationInfoPresModel implements IPresentationModel {

  /**
   * Bound to the visualIdPresModel key, not visualID.
   */
  @JsonProperty(value = "visualIdPresModel")
  public VisualIDPresModel visualID;

  @JsonProperty(value = "paneDescriptorFields")
  public String[] paneDescriptorFields;

  @JsonProperty(value = "timestampName")
  public String timestampName;

  @JsonProperty(value = "timestampDisplayName")
  public String timestampDisplayName;

  @JsonProperty(value = "timestampFormatString")
  public String timestampFormatString;

  @JsonProperty(value = "measureName")
  public String measureName;

  @JsonProperty(value = "measureDisplayName")
  public String measureDisplayName;

  @JsonProperty(value = "measureFormatString")
  public String measureFormatString;

  @JsonProperty(value = "metricTableCalcInfo")
  public MetricTableCalcInfoPresModel metricTableCalcInfo;

  /**
   * The JSON key is metricCategoricalFilterList; each entry is a MetricCategoricalFilterPresModel.
   */
  @JsonProperty(value = "metricCategoricalFilterList")
  public MetricCategoricalFilterPresModel[] categoricalFilters;

  /**
   * Keyed as timestampSourceFieldNames, the same key MetricTimestampInfoPresModel uses.
   */
  @JsonProperty(value = "timestampSourceFieldNames")
  public String[] timestampSourceFields;

  /**
   * A primitive long, so it is always serialized and reads as 0 when absent.
   */
  @JsonProperty(value = "fiscalYearStart")
  public long fiscalYearStart;
}
