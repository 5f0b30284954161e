/*
 * Supplies three tunable values for choosing which sheets to monitor: the minimum monitored per
 * site, the site monitoring ratio and the maximum number of days of view statistics. Each getter
 * asks the online feature service for a treatment keyed by a flag name plus the user and site
 * LUIDs. It passes, as that call's default, the Spring environment property of the same name,
 * which itself falls back to a hard-coded constant. No mutable state is held, so the getters can
 * be called in any order and repeatedly.
 */
package com.elverel.recommendations.datamonitoring.selection;

import com.elverel.domain.featureservice.IOnlineFeatureService;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Responsible for fetching configurations for the sheet selection process.
 */
@Component
public class SheetSelectionSettings {

    /**
     * Each flag string serves both as the feature-service key and as the environment property
     * name, so renaming one changes both lookups.
     */
    private static final String DATA_FETCHING_MAXIMUM_DAYS_FOR_VIEWS_STATS_FLAG = "data_monitoring.data_fetching.maximum_days_for_view_stats";
    private static final int DATA_FETCHING_MAXIMUM_DAYS_FOR_VIEWS_STATS_DEFAULT_VALUE = 30;

    private static final String DATA_FETCHING_SITE_MONITORING_RATIO_FLAG = "data_monitoring.data_fetching.site_monitoring_ratio";
    private static final float DATA_FETCHING_SITE_MONITORING_RATIO_VALUE = 0.001f;

    private static final String DATA_FETCHING_MINIMUM_MONITORED_PER_SITE_FLAG = "data_monitoring.data_fetching.minimum_monitored_per_site";
    private static final int DATA_FETCHING_MINIMUM_MONITORED_PER_SITE_VALUE = 3;

    private final Environment m_env;
    private final IOnlineFeatureService m_onlineFeatureService;

    @Autowired
    public SheetSelectionSettings(@Nonnull Environment env, @Nonnull IOnlineFeatureService onlineFeatureService) {
        m_env = env;
        m_onlineFeatureService = onlineFeatureService;
    }

    public int getMinimumMonitoredPerSite(@Nonnull String userLuid, @Nonnull String siteLuid) {
        // The environment property is read on every call, before the feature service is consulted;
        // the default handed to it is the property value if set, otherwise 3.
        return m_onlineFeatureService.getTreatmentIntWithDefault(DATA_FETCHING_MINIMUM_MONITORED_PER_SITE_FLAG, userLuid, siteLuid,
                m_env.getProperty(DATA_FETCHING_MINIMUM_MONITORED_PER_SITE_FLAG, Integer.class, DATA_FETCHING_MINIMUM_MONITORED_PER_SITE_VALUE));
    }

    public float getSiteMonitoringRatio(@Nonnull String userLuid, @Nonnull String siteLuid) {
        return m_onlineFeatureService.getTreatmentFloatWithDefault(DATA_FETCHING_SITE_MONITORING_RATIO_FLAG, userLuid, siteLuid,
                m_env.getProperty(DATA_FETCHING_SITE_MONITORING_RATIO_FLAG, Float.class, DATA_FETCHING_SITE_MONITORING_RATIO_VALUE));
    }

    public int getMaxDaysForViewsStats(@Nonnull String userLuid, @Nonnull String siteLuid) {
        return m_onlineFeatureService.getTreatmentIntWithDefault(DATA_FETCHING_MAXIMUM_DAYS_FOR_VIEWS_STATS_FLAG, userLuid, siteLuid,
                m_env.getProperty(DATA_FETCHING_MAXIMUM_DAYS_FOR_VIEWS_STATS_FLAG, Integer.class, DATA_FETCHING_MAXIMUM_DAYS_FOR_VIEWS_STATS_DEFAULT_VALUE));
    }
}
