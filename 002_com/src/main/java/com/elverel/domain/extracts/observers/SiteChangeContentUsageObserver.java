/*
 * Reacts to site change notifications by asking the content usage service to flag recorded content
 * of the changed site. notify runs through early returns: the feature flag, the update action
 * type, and the presence of both old and new site state. Only then does it compare the old and new
 * auto-suspend settings. At most one service call is made per notification.
 */
package com.elverel.domain.extracts.observers;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.content.usage.IContentUsageService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.service.observers.ISiteChangeMetadata;
import com.elverel.domain.site.service.observers.ISiteChangesObserver;
import com.elverel.domain.site.service.observers.SiteChangeTypes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Adds inactivity flags for recorded content when a site update enables the auto-suspend of refreshes or
 * shortens the auto-suspend inactivity window.
 */
@Component
public class SiteChangeContentUsageObserver implements ISiteChangesObserver {

    private final Logger m_logger = LoggerFactory.getLogger(SiteChangeContentUsageObserver.class);

    private final IAppConfig m_appConfig;

    private final IContentUsageService m_contentUsageService;

    @Autowired
    SiteChangeContentUsageObserver(IAppConfig appConfig, IContentUsageService contentUsageService) {
        m_appConfig = appConfig;
        m_contentUsageService = contentUsageService;
    }

    @Override
    public void notify(ISiteChangeMetadata metadata) {
        // The whole observer does nothing unless the ExtractRefreshPause flag is set in the app
        // config.
        if (!FeatureFlags.isFeatureFlagSet(m_appConfig, "ExtractRefreshPause")) {
            return;
        }

        if (metadata.getActionType() != SiteChangeTypes.UPDATE) {
            return;
        }

        // Both snapshots are needed to compare settings, so a change missing either state is
        // ignored.
        if (!metadata.getOldSiteState().isPresent() || !metadata.getNewSiteState().isPresent()) {
            return;
        }

        ISite oldSite = metadata.getOldSiteState().get();
        ISite newSite = metadata.getNewSiteState().get();

        boolean enabledAutoSuspend = false;
        // Only a switch from off to on counts. Turning auto-suspend off, or leaving it on, does
        // not set the flag here.
        if (!oldSite.isAutoSuspendRefreshEnabled() && newSite.isAutoSuspendRefreshEnabled()) {
            enabledAutoSuspend = true;
        }
        // A shorter window after the update triggers flags. For example, old 30 and new 14
        // triggers, while 14 to 30 or an equal value does not. This check runs even when
        // auto-suspend stays disabled.
        if (oldSite.getAutoSuspendRefreshInactivityWindow() > newSite.getAutoSuspendRefreshInactivityWindow()) {
            enabledAutoSuspend = true;
        }

        if (enabledAutoSuspend) {
            m_logger.info("adding inactivity flag entries for site id={} '{}'", newSite.getId(), newSite.getName());
            // Uses the new site's id. The service is called once even when both conditions hold.
            m_contentUsageService.addInactivityFlagForRecordedContent(newSite.getId());
        }
    }
}
