/*
 * Supplies the viz-recommendations specifics to RecommendationsBackgroundJobService: the
 * VizRecommendationsTrainer job type, the "viz" label, two extra server-wide flags and a stricter
 * per-site rule. The base class handles permissions, site filtering and queueing.
 */
package com.elverel.domain.content.recommendations;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.IVizRecommendationsBackgroundJobService;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class VizRecommendationsBackgroundJobService extends RecommendationsBackgroundJobService
        implements IVizRecommendationsBackgroundJobService {
    private static final String TSM_VIZ_REC_ENABLED = "recommendations.vizrecs.enabled";
    private static final String FEATURE_FLAG_VIZ_REC_ENABLED = "features.VizRecommendationsEnabled";
    private static final String LAUNCHDARKLY_VIZ_REC_ENABLED = "recommendations.viz_recommendations_enabled";
    private static final String LAUNCHDARKLY_PYTHON_WRITES_TO_POSTGRES = "recommendations.vizrecs.trainer.python_writes_to_postgres";

    @Autowired
    public VizRecommendationsBackgroundJobService(
            final IBackgroundJobService backgroundJobService,
            final IAppConfig app,
            final IOnlineFeatureService featureService,
            @Qualifier("VizPortalSiteService") final ISiteService siteService) {
        super(backgroundJobService, app, featureService, siteService);
    }

    @Override
    protected boolean isRecommendationsEnabled() {
        // The base recommendations flag and both viz flags must all be true. queueJob checks this
        // before every submission, including all-sites requests.
        return super.isRecommendationsEnabled()
                && m_app.getBool(TSM_VIZ_REC_ENABLED)
                && m_app.getBool(FEATURE_FLAG_VIZ_REC_ENABLED);
    }

    @Override
    protected boolean isSiteEnabled(final ISite site) {
        Preconditions.checkNotNull(site, "site should not be null");

        // A site needs its own viz setting on and must pass the rollout-dependent treatment. It
        // must also not have the treatment for the python trainer writing to postgres; any site
        // with that treatment on is excluded from this job.
        return site.isVizRecommendationsEnabled()
                && isSiteEnabledByFeatureService(site)
                && !isPythonTrainerWritingToPostgres(site);
    }

    @Override
    protected BackgroundJobType getBackgroundJobType() {
        return BackgroundJobType.VizRecommendationsTrainer;
    }

    @Override
    protected String getRecommendationsTypeString() {
        return "viz";
    }

    private boolean isSiteEnabledByFeatureService(final ISite site) {
        // With rollout off, this check passes without a lookup. Otherwise the treatment is looked
        // up by site luid with an empty user luid and defaults to false.
        return !isSiteRolloutEnabled()
            || m_featureService.getTreatmentBooleanWithDefault(
                LAUNCHDARKLY_VIZ_REC_ENABLED,
                "",
                site.getLuid(),
                false);
    }

    private boolean isPythonTrainerWritingToPostgres(final ISite site) {
        // Defaults to false, so when no treatment exists the site stays eligible.
        return m_featureService.getTreatmentBooleanWithDefault(
            LAUNCHDARKLY_PYTHON_WRITES_TO_POSTGRES,
            "",
            site.getLuid(),
            false);
    }
}
