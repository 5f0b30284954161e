package com.elverel.recommendations.scheduling;

import com.elverel.recommendations.remote.interfaces.authorization.IRemoteAuthorizationService;
import com.elverel.recommendations.remote.interfaces.featureservice.IRemoteOnlineFeatureService;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSiteService;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Datasource specific site scheduling strategy and site feature flag checks
 */
@Component
public class DatasourceRecommendationsSiteSchedulingStrategy extends SiteSchedulingStrategyBase {
    /**
     * These are treatment names looked up in the online feature service. Either one being on
     * enables the site.
     */
    private static final String DATASOURCE_RELEVANCE_ENABLED = "recommendations.datasource_relevance_enabled";
    private static final String TABLE_RELEVANCE_ENABLED = "recommendations.table_relevance_enabled";

    public DatasourceRecommendationsSiteSchedulingStrategy(
            Environment environment,
            IRemoteSiteService siteService,
            IRemoteOnlineFeatureService featureService,
            IRemoteAuthorizationService authorizationService) {
        super(environment, siteService, featureService, authorizationService);
    }

    /**
     * Datasource recommendations are enabled for a site if launch control is not checked, or if it has either the
     * datasource relevance or table relevance treatment enabled.
     */
    @Override
    protected boolean isSiteEnabled(IRemoteSite site) {
        // This short-circuits: with launch control off, every site is enabled and the feature
        // service is never called. A treatment that cannot be resolved counts as false through its
        // default.
        return !m_shouldCheckLaunchControl
                || m_featureService.getTreatmentBooleanWithDefault(DATASOURCE_RELEVANCE_ENABLED,"", site.getLuid(), false)
                || m_featureService.getTreatmentBooleanWithDefault(TABLE_RELEVANCE_ENABLED,"", site.getLuid(), false);
    }
}
