/*
 * Holds the parameters for fetching one customized view of a workbook sheet. populate copies the
 * workbook, sheet, authoring, offline, alert, extract-draft and unknown parameters from a
 * SetupForViewParams, together with the customized view's URL parameter and name. getCacheKey
 * extends the parent key with both customized view fields, so two customized views of the same
 * sheet produce different keys.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload.customizedview;

import com.elverel.model.vizql.service.viewer.SetupForViewParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.CacheKeyGenerator;
import com.elverel.model.vizql.service.viewer.workbookpayload.NormalWorkbookPayloadParams;

/**
 * All the parameters needed to fetch a workbook payload for customized views.
 */
public class CustomizedViewPayloadParams extends NormalWorkbookPayloadParams
{
    public String customizedViewParam;
    public String customizedViewName;

    public CustomizedViewPayloadParams(boolean isAuthoring)
    {
        super(isAuthoring);
    }

    /**
     * Sheet identity comes from viewName, and the customized view fields come from cvParam and
     * cvName; values are assigned as they arrive, so null stays null here.
     */
    public void populate(SetupForViewParams viewParams)
    {
        this.workbookName = viewParams.workbookName;
        this.sheetName = viewParams.viewName;
        this.authoringSheet = viewParams.authoringSheet;
        this.isOfflineMode = viewParams.isOfflineMode;
        this.dataAlertId = viewParams.dataAlertId;
        this.extractDraftId = viewParams.extractDraftId;
        this.customizedViewParam = viewParams.cvParam;
        this.customizedViewName = viewParams.cvName;
        this.unknownParams = viewParams.showParams.m_unknownParams;
    }

    /**
     * Both fields are added even when null, after whatever the parent key already holds.
     */
    @Override
    public CacheKeyGenerator<Object> getCacheKey()
    {
        CacheKeyGenerator<Object> key = super.getCacheKey();
        key.add("customizedViewName", customizedViewName)
                .add("customizedViewParam", customizedViewParam);
        return key;
    }
}
