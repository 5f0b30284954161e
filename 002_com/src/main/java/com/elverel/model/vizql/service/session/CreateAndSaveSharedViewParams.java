/*
 * Carries the arguments for creating and saving a shared view: the session and sheet from
 * VizqlParams, plus a parent id, a primary content URL and the share button value.
 */
package com.elverel.model.vizql.service.session;

import com.elverel.model.vizql.session.VizqlParams;

public class CreateAndSaveSharedViewParams extends VizqlParams{

    public Integer parentId;

    public String primaryContentUrl;

    public String shareButton;
    
    public CreateAndSaveSharedViewParams(String sessionId, String sheetName, String primaryContentUrl, String shareButton, Integer parentId) {
        // Passes null as the middle argument of the three-argument VizqlParams constructor, as
        // EnsureParams does.
        super(sessionId, null, sheetName);
        this.parentId = parentId;
        this.primaryContentUrl = primaryContentUrl;
        this.shareButton = shareButton;
    }

}
