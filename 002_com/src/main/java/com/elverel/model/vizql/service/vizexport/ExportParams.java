/*
 * Export settings shared by export requests, layered on the session parameters: the output MIME
 * type, caption and title switches, a zone id, a point map, and watermark and overlay options.
 * When hasCaption, hasTitle or watermarkMargin is null, the export leaves that layout setting as
 * the worksheet already has it.
 */
package com.elverel.model.vizql.service.vizexport;

import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.web.utils.MimeType;

import java.util.Map;

public class ExportParams extends VizqlParams {
  public MimeType mimeType;
  public Boolean hasCaption;
  public Boolean hasTitle;
  public Map<String, Integer> pointMap;
  public String zoneId = null;
  public String watermarkType = null;
  public Long watermarkMargin = null;
  public boolean showOverlay = false;

  public ExportParams(String sessionId, String layoutId) {
    super(sessionId, layoutId);
  }

  public ExportParams(String sessionId, String layoutId, String sheetName) {
    super(sessionId, layoutId, sheetName);
  }
}
