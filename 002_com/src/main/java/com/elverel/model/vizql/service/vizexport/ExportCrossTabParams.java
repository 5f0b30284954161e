/*
 * Crosstab export parameters: a session and sheet with no layout id, plus the requested charset.
 */
package com.elverel.model.vizql.service.vizexport;

import com.elverel.model.vizql.session.VizqlParams;

public class ExportCrossTabParams extends VizqlParams {
  public ExportCrossTabParams(String sessionId, String sheetName) {
    super(sessionId, null, sheetName);
  }

  // e.g. "utf16"
  public String m_charset;
}
