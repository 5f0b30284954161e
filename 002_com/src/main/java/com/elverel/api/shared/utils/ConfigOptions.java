package com.elverel.api.shared.utils;

import com.vallalor.core.config.IAppConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConfigOptions {
    public static final int OFFLINE_INTERACTION_SUPPORTED_PHASE = 2;

    public static Date getTimeCapForAlerts(IAppConfig app) {
        // The Integer is unboxed on the next line, so a null value throws NullPointerException.
        Integer observedDaysCap = app.getInt("wgserver.alerts.observed_days");
        Calendar cal = Calendar.getInstance();
        // Counts back whole days from now. For example, 30 observed days gives the current time of
        // day 30 days ago.
        cal.add(Calendar.DATE, -1 * observedDaysCap);
        return cal.getTime();
    }

    // Check whether the feature for refreshing workbook thumbnails is enabled
    public static boolean canRefreshThumbnails(IAppConfig app) {
        // Only an explicit true enables refresh; a null result counts as disabled instead of
        // throwing.
        return Boolean.TRUE.equals(app.getBool("features.RefreshWorkbookThumbnails"));
    }

    /**
     * Gets the maximum page size allowed by our REST APIs.  This maximum applies to the content of a single page
     * returned by a call to an API that returns multiple pages.
     * @param app The IAppConfig instance used to get the maximum page allowed size.
     * @return Returns the maximum page size allowed by our REST APIs.
     */
    public static int getMaxPageSize(IAppConfig app) {
        return app.getInt("vizportal.max_page_size");
    }

    public static boolean isServerSubscriptionSettingsEnabled(IAppConfig app) {
        // Unlike canRefreshThumbnails, this returns the configured value directly.
        return app.getBool("subscriptions.enabled");
    }

    public static List<String> getOAuthWhitelistRedirectPodOriginHosts(IAppConfig app) {
        return app.getPropertyAsList("oauth.whitelisted.redirect_to_origin_host", String.class);
    }
}
