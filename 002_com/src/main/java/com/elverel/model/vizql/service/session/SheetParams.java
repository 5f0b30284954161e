/*
 * Identifies one sheet within a session for sheet-level calls.
 */
package com.elverel.model.vizql.service.session;

import com.elverel.model.vizql.session.VizqlParams;

public class SheetParams extends VizqlParams
{

  public String sheetId;

  public SheetParams(String sessionId, String sheetId)
  {
    super(sessionId);
    this.sheetId = sheetId;
  }

}
