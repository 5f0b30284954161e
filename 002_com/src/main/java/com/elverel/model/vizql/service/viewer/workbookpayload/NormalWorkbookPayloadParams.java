/*
 * Params for a regular workbook view or authoring request, with the authoring flag fixed at
 * construction. getCacheKey derives a request key from the view id, authoring flag, workbook and
 * sheet names, authoring sheet and data alert id. Fields not added to it, such as extractDraftId,
 * userId or isOfflineMode, do not change the key. A draft workbook may be loaded unless the
 * inherited force-latest-published flag is set.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.viewer.FeatureFlagSessionOverrides;

public class NormalWorkbookPayloadParams extends AbstractFetchPayloadParams {
    private final boolean m_isAuthoring;

    public String workbookName;
    public String sheetName;
    public boolean isOfflineMode = false;
    public String authoringSheet;
    public Integer viewId;
    public Integer dataAlertId;
    public Integer extractDraftId;
    public Integer userId;

    public FeatureFlagSessionOverrides vqlSessionFeatureFlags;
    @SuppressWarnings("UnusedDeclaration")
    public String unknownParams;

    public NormalWorkbookPayloadParams(boolean isAuthoring) {
        m_isAuthoring = isAuthoring;
    }

    /**
     * Takes the session and user id from the authenticated user.
     */
    public NormalWorkbookPayloadParams(IAuthenticatedUser user, boolean isAuthoring) {
        this(isAuthoring);
        wgsession = user.getSession();
        userId = user.getUserId();
    }

    /**
     * @return A cache key for this request derived from incoming parameters.
     */
    public CacheKeyGenerator<Object> getCacheKey() {
        // The view id is stored under the name "sharedGuid". Null fields are still passed to add.
        CacheKeyGenerator<Object> cacheKeyGenerator = CacheKeyGenerator.newGenerator();

        cacheKeyGenerator
            .add("sharedGuid", viewId)
            .add("authoring", m_isAuthoring)
            .add("workbookName", workbookName)
            .add("sheetName", sheetName)
            .add("authoringSheet", authoringSheet)
            .add("dataAlertId", dataAlertId);

        return cacheKeyGenerator;
    }

    @Override
    public void setVqlSessionFeatureFlags(
        FeatureFlagSessionOverrides sessionFeatureFlags) {
        vqlSessionFeatureFlags = sessionFeatureFlags;
    }

    public boolean getIsAuthoring() {
        return isAuthoring();
    }

    @Override
    public boolean isAuthoring() {
        return m_isAuthoring;
    }

    @Override
    public boolean mayAttemptToLoadDraftWorkbook() {
        // Loading the newest published revision by force rules out loading a draft.
        return !m_forceLoadLatestPublished;
    }
}
