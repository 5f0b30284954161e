/*
 * Supplies the data-recommendations specifics to RecommendationsBackgroundJobService: the
 * RecommendationsTrainer job type, the "data" label used in its messages, and a per-site
 * eligibility rule. The base class does the permission checks, site filtering and queueing.
 */
package com.elverel.domain.content.recommendations;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.IDataRecommendationsBackgroundJobService;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class DataRecommendationsBackgroundJobService extends RecommendationsBackgroundJobService implements
        IDataRecommendationsBackgroundJobService {
    private static final String DATASOURCE_RELEVANCE_ENABLED = "recommendations.datasource_relevance_enabled";
    private static final String TABLE_RELEVANCE_ENABLED = "recommendations.table_relevance_enabled";

    @Autowired
    public DataRecommendationsBackgroundJobService(
            final IBackgroundJobService backgroundJobService,
            final IAppConfig app,
            final IOnlineFeatureService featureService,
            @Qualifier("VizPortalSiteService") final ISiteService siteService) {
        super(backgroundJobService, app, featureService, siteService);
    }

    @Override
    protected boolean isSiteEnabled(final ISite site) {
        Preconditions.checkNotNull(site, "site should not be null");

        // With site rollout off, every non-null site is eligible. Otherwise a site qualifies if
        // either the datasource or the table relevance treatment is on for its luid. The user luid
        // is empty, so each treatment depends on the site only. Both default to false, so with
        // rollout on, a site with neither treatment is excluded.
        return !isSiteRolloutEnabled()
                || m_featureService.getTreatmentBooleanWithDefault(DATASOURCE_RELEVANCE_ENABLED, "", site.getLuid(), false)
                || m_featureService.getTreatmentBooleanWithDefault(TABLE_RELEVANCE_ENABLED, "", site.getLuid(), false);
    }

    @Override
    protected BackgroundJobType getBackgroundJobType() {
        return BackgroundJobType.RecommendationsTrainer;
    }

    @Override
    protected String getRecommendationsTypeString() {
        return "data";
    }
}
