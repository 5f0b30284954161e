/*
 * A MonitoringContext that also sends every stored entry to a Monitor, so user and localization
 * details reach the monitoring shim as soon as they are added. A null user or null localization
 * info is recorded as a single "<null>" entry instead of its separate fields.
 */
package com.elverel.dashboard.starters.monitoring;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

public class TemplatesMonitoringContext extends MonitoringContext {

    /**
     * Initialized with the instance, before any add call can reach the overridden addToContext.
     */
    Monitor m_monitor = new Monitor();

    public static TemplatesMonitoringContext create() {
        return new TemplatesMonitoringContext();
    }

    public TemplatesMonitoringContext addUserMonitoring(IAuthenticatedUser user) {
        if (user == null) {
            add("user", null);
        } else {
            add("userName", user.getQualifiedName());
            add("userId", user.getUserId());
            add("userLuid", user.getUser().getLuid());
            add("siteId", user.getSiteId());
            add("siteLuid", user.getSiteLuid());
            add("sessionId", user.getSessionId());
        }
        return this;
    }

    public TemplatesMonitoringContext addLocalizationMonitoring(LocalizationInfo localizationInfo) {
        if (localizationInfo == null) {
            add("localizationInfo", null);
        } else {
            add("locale", localizationInfo.getLocaleCode());
            add("language", localizationInfo.getLanguageCode());
        }
        return this;
    }

    @Override
    protected void addToContext(String key, String value) {
        // The entry is stored locally first and then forwarded. Every add path in the parent ends
        // here, so no entry skips the monitor.
        super.addToContext(key, value);
        m_monitor.addAttribute(key, value);
    }
}
