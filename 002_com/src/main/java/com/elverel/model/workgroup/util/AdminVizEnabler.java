package com.elverel.model.workgroup.util;

import com.vallalor.core.config.IAppConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks whether certain admin visualizations should be hidden due to low statistics.
 */
@Component
public class AdminVizEnabler {
    private final IAppConfig m_app;

    /**
     * Constructor
     *
     * @param app app config instance
     */
    @Autowired
    public AdminVizEnabler(IAppConfig app) {
        m_app = app;
    }

    /**
     * Whether any admin viz here should be hidden due to insufficent stats for view load times. If number of vizqlserver
     * log threads are set to zero, no performance stats will be logged, thus admin viz should be hidden.
     *
     * @return true if load time vizzes should be hidden
     */
    public boolean getHideAdminVizStatsForLoadTimes() {
        // Load-time vizzes are hidden if either condition holds: the config flag asks for it, or
        // zero logging threads means no load-time stats are written.
        return m_app.getBool("site.admin.hide_stats_for_load_times") || m_app.getInt("vizqlserver.httprequests.logging.threads") == 0;
    }

    /**
     * Whether the admin viz for performance of views should be hidden. This should happen when vizql logging is
     * disabled because this viz relies on that log.
     *
     * @return true if viz should be hidden, false otherwise
     */
    public boolean getHideAdminVizPerformanceOfViews() {
        // Only the logging thread count matters here; site.admin.hide_stats_for_load_times has no
        // effect on this viz.
        return m_app.getInt("vizqlserver.httprequests.logging.threads") == 0;
    }
}
