/*
 * Decides, for each site, whether viz recommendations should be trained, acting as the strategy
 * the viz scheduler uses to filter its site lists. It checks its conditions in a fixed order, logs
 * the reason for each decision, and returns at the first check that settles the outcome.
 */
package com.elverel.recommendations.scheduling;

import com.elverel.recommendations.remote.interfaces.authorization.IRemoteAuthorizationService;
import com.elverel.recommendations.remote.interfaces.featureservice.IRemoteOnlineFeatureService;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSiteService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class VizRecommendationsSiteSchedulingStrategy extends
        SiteSchedulingStrategyBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(VizRecommendationsSiteSchedulingStrategy.class);
    private static final String VIZ_RELEVANCE_ENABLED = "recommendations.viz_recommendations_enabled";
    private static final String PYTHON_WRITES_TO_POSTGRES = "recommendations.vizrecs.trainer.python_writes_to_postgres";

    public VizRecommendationsSiteSchedulingStrategy(Environment environment,
            IRemoteSiteService siteService,
            IRemoteOnlineFeatureService featureService,
            IRemoteAuthorizationService authorizationService) {
        super(environment, siteService, featureService, authorizationService);
    }

    @Override
    protected boolean isSiteEnabled(IRemoteSite site) {
        // The site's own flag is checked first, so a disabled site never causes a feature service
        // call.
        if (!site.isVizRecommendationsEnabled()) {
            LOGGER.info("Site ({}, {}) enabled: false. Site level flag is turned off for View Recommendations", site.getId(), site.getLuid());
            return false;
        } else if (!m_shouldCheckLaunchControl) {
            LOGGER.info("Site ({}, {}) enabled: true. TSM flag {} set to false, not checking Launch Control", site.getId(), site.getLuid(), "recommendations.feature.rollout");
            return true;
        } else if (!m_featureService.getTreatmentBooleanWithDefault(VIZ_RELEVANCE_ENABLED, "", site.getLuid(), true)) {
            LOGGER.info("Site ({}, {}) enabled: false. Launch Darkly flag {} is set to false", site.getId(), site.getLuid(), VIZ_RELEVANCE_ENABLED);
            return false;
        } else if (m_featureService.getTreatmentBooleanWithDefault(PYTHON_WRITES_TO_POSTGRES, "", site.getLuid(), false)) {
            LOGGER.info("Site ({}, {}) enabled: false. Launch Darkly flag {} is set to true", site.getId(), site.getLuid(), PYTHON_WRITES_TO_POSTGRES);
            return false;
        } else {
            LOGGER.info("Site ({}, {}) enabled: true. All flags passed", site.getId(), site.getLuid());
            return true;
        }
    }
}
