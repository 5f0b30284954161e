/*
 * Contract for fetch parameters. It offers setters for the session, session feature-flag overrides
 * and newest-revision loading, plus queries for authoring mode and whether a draft may be loaded.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.elverel.domain.user.auth.ISession;
import com.elverel.model.vizql.service.viewer.FeatureFlagSessionOverrides;

public interface IFetchPayloadParams {
    void setWgSession(ISession wgsession);
    void setVqlSessionFeatureFlags(FeatureFlagSessionOverrides sessionFeatureFlags);

    void setLoadNewestRevision(boolean loadNewestRevision);

    boolean isAuthoring();
    boolean mayAttemptToLoadDraftWorkbook();
}
