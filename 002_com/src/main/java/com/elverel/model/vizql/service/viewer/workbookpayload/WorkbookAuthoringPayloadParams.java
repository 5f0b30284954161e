/*
 * Holds the request parameters for fetching a workbook authoring payload in public fields that
 * callers set directly, and always reports itself as authoring.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.elverel.model.vizql.service.viewer.FeatureFlagSessionOverrides;

/**
 * The context for workbook authoring.
 */
public class WorkbookAuthoringPayloadParams extends AbstractFetchPayloadParams {
    public String projectId;
    public ContainerParamsHelper containerParamsHelper;
    public String auxiliaryIdentifier;
    public FeatureFlagSessionOverrides vqlSessionFeatureFlags;
    public boolean isMetricsAuthoring;
    public boolean isEditingDatasource;
    public boolean isNlpView;
    public String lensRepoUrl;
    public String dataSourceRepoUrl;

    @Override
    public void setVqlSessionFeatureFlags(FeatureFlagSessionOverrides sessionFeatureFlags) {
        // Stores the given overrides reference in the public field without copying it.
        vqlSessionFeatureFlags = sessionFeatureFlags;
    }

    @Override
    public boolean isAuthoring() {
        // Fixed at true, so shared code that checks isAuthoring handles these params as authoring.
        return true;
    }

}
