/*
 * Carries a session, a sheet and an optional selected point for the enabled-state query.
 */
package com.elverel.model.vizql.service.ViewUnderlyingData;

import com.elverel.model.vizql.session.VizqlParams;

public class VudStateParams extends VizqlParams
{
    public VudStateParams(String sessionId, String sheetName) {
        super(sessionId, null, sheetName);
    }

    public Integer selectX;
    public Integer selectY;

}
