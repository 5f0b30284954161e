/*
 * Setup parameters for a shared view, found by guid, with an optional user cookie and user id.
 * Workbook, view and revision are null.
 */
package com.elverel.model.vizql.service.viewer;

public class SetupForSharedViewParams extends com.elverel.model.vizql.service.viewer.SetupForViewParams
{
    public String guid;
    public String userCookie;
    public Integer userId;

    public SetupForSharedViewParams(String sessionId, String guid)
    {
        super(sessionId, null, null, null, null, null);
        this.guid = guid;
    }
}
