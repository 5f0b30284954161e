/*
 * Carries a session id, a view id and a worksheet region rectangle for rendering region and tile
 * images.
 */
package com.elverel.model.vizql.service.worksheet;

import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.nativeapi.dll.WorksheetRegionRect;

public class ImageParams extends VizqlParams {
    /**
     * The constructor leaves this null, so callers must assign it before use.
     */
    public WorksheetRegionRect m_rect;

    public ImageParams(String sessionId, String viewId) {
        super(sessionId, null, viewId);
    }
}
