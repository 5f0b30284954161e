/*
 * Select request parameters: the tooltip-fetch parameters plus a mouse modifier name, so the same
 * object also drives the tooltip fetch after selecting.
 */
package com.elverel.model.vizql.service.selection;

import com.elverel.model.vizql.service.selection.tooltip.FetchTooltipParams;

public class SelectParams extends FetchTooltipParams {
    /**
     * Must be a key of SelectServiceImpl.MOUSE_MODIFIERS; null is rejected.
     */
    public String modifier = null;

    public SelectParams(String sessionId, String sheetName) {
        super(sessionId, sheetName);
    }
}
