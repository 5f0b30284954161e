package com.elverel.model.vizql.service.selection.tooltip;

import com.elverel.model.vizql.session.VizqlParams;

/**
 * Parameters for one tooltip request. Only regionName, x and y need setting, since w and h default
 * to 0 and fieldName to null. doWork defaults to true, which suppresses hover actions.
 */
public class FetchTooltipParams extends VizqlParams {

  /** Name of the region the tooltip is requested for. */
  public String regionName;

  /** Name of the field in the worksheet. e.g. 'Quantity' */
  public String fieldName = null;

  /** x co-ordinate in pixel of the location of tooltip */
  public int x;

  /** y co-ordinate in pixel of the location of tooltip */
  public int y;

  /** Width of potential tooltip region*/
  public int w = 0;

  /** Height of potential tooltip region*/
  public int h = 0;

  /** Passed on to the tooltip computation; when set, hover actions are not fired. */
  public boolean doWork = true;

  /** Indicates whether or not to send inline images for tooltips. */
  public boolean useInlineImages = true;

  /**
   * The Constructor.
   *
   * @param sessionId the session id
   * @param sheetName the sheet name
   */
  public FetchTooltipParams(String sessionId, String sheetName) {
    super(sessionId, null, sheetName);
  }
}
