/*
 * Session-transition parameters: the session id and sheet name go to the base params, with a
 * separate authoringSheetName field.
 */
package com.elverel.model.vizql.service.viewer;

import com.elverel.model.vizql.session.VizqlParams;

public class TransitionSessionParams extends VizqlParams
{
    public String authoringSheetName;

    public TransitionSessionParams(String sessionId, String sheetName)
    {
        super(sessionId, null, sheetName);
    }
}
