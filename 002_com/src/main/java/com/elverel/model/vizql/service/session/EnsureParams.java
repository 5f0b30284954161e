/*
 * Ensure-layout request for one sheet in a session, flagging whether the view is embedded.
 */
package com.elverel.model.vizql.service.session;

import com.elverel.model.vizql.session.VizqlParams;

public class EnsureParams extends VizqlParams
{

  public boolean embedded;

  public EnsureParams(String sessionId, String sheetName, boolean e)
  {
    // The middle VizqlParams argument is left null; only the session and sheet name are set.
    super(sessionId, null, sheetName);
    embedded = e;
  }

}
