package com.elverel.model.vizql.service.selection.tooltip;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.elverel.model.vizql.service.WorksheetRegionRectInfo;
import com.elverel.model.vizql.service.worksheet.URLDataInfo;

import java.util.List;
import java.util.Map;

/**
 * Encapsulates the information returned from fetchTooltip call.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FetchTooltipResponse {
  /**
   * This is never serialized. It only tells the caller that there is no tooltip body to send.
   */
  @JsonIgnore
  public boolean hasNoContent = false;

  /**
   * This is emitted unquoted, so it must already be valid JSON text. It is omitted when null.
   */
  @JsonRawValue
  public String ubertip = null;
  /**
   * The updated WorksheetRegionRect info.
   */
  public Map<String, List<WorksheetRegionRectInfo>> update = null;

  public String active_tab = null;
  /** Indicates if layoutmanager is valid or not. */
  public Boolean islayoutinvalid = null;
  public List<URLDataInfo> launch = null;

}
