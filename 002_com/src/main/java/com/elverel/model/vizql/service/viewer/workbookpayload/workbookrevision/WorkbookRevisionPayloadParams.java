package com.elverel.model.vizql.service.viewer.workbookpayload.workbookrevision;

import com.elverel.model.vizql.service.viewer.FeatureFlagSessionOverrides;
import com.elverel.model.vizql.service.viewer.workbookpayload.AbstractFetchPayloadParams;

/**
 * All the parameters needed to fetch a workbook payload for a workbook revision.
 */
public class WorkbookRevisionPayloadParams extends AbstractFetchPayloadParams
{
    public String workbookRepoUrl;
    public String viewName;
    public String revision;
    public boolean isWorkbookOwner;

    /**
     * The argument is ignored, so nothing on these params changes with the session's feature flag
     * overrides.
     */
    @Override
    public void setVqlSessionFeatureFlags(FeatureFlagSessionOverrides featureFlags)
    {
        // no overrides for Workbook Revision flow
    }
}
