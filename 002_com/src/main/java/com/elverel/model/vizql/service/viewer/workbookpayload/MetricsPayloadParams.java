/*
 * Params for loading a performance-recording workbook by its metrics data id. Session feature-flag
 * overrides are deliberately ignored.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.elverel.model.vizql.service.viewer.FeatureFlagSessionOverrides;

public class MetricsPayloadParams extends AbstractFetchPayloadParams {
    public String metricsDataId;

    @Override
    public void setVqlSessionFeatureFlags(FeatureFlagSessionOverrides sessionFeatureFlags) {}
}
