package com.elverel.domain.usernotifications.servicehooks;

import com.elverel.domain.features.activation.IFeatureActivationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This file acts as a domain object passing through to the feature flag checking service.
 *
 */
@Component
public class FeatureFlagChecker implements IFeatureFlagChecker {

    private IFeatureActivationService m_featureActivationService;

    @Autowired
    public FeatureFlagChecker(IFeatureActivationService featureFlagChecker) {
        m_featureActivationService = featureFlagChecker;
    }

    /**
     * Passes straight through to the activation service, so its result and any exception it throws
     * reach the caller unchanged.
     */
    public boolean isFeatureActive(String feature) {
        return m_featureActivationService.isFeatureActive(feature);
    }
}
