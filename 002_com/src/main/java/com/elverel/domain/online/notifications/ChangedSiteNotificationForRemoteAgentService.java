/*
 * Tells remote agents when a site's live query sync setting changes. The observer's notify
 * receives change metadata, ignores every action type except UPDATE, unwraps the old and new site
 * states and hands them to siteUpdated. siteUpdated compares the two setting values and, only if
 * they differ, logs the site id and calls the remote agent service with the acting user. The bean
 * exists only when the bridge configuration key is enabled.
 */
package com.elverel.domain.online.notifications;

import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.online.remoteagents.IRemoteAgentService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.service.observers.ISiteChangeMetadata;
import com.elverel.domain.site.service.observers.ISiteChangesObserver;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handles notifications about site changes for remote agent service.
 */
@Component
@ConditionalOnAppConfiguration(key = "saas.bridge.enabled")
public class ChangedSiteNotificationForRemoteAgentService implements ISiteChangesObserver {
    private static final Logger LOGGER = LoggerFactory.getLogger(
            ChangedSiteNotificationForRemoteAgentService.class);

    @Autowired
    private IRemoteAgentService m_remoteAgentService;

    @Override
    public void notify(ISiteChangeMetadata metadata) {
        switch (metadata.getActionType()) {
            case UPDATE:
                // An UPDATE without both old and new states fails here with a
                // NullPointerException, because orElse(null) turns an empty Optional into null and
                // requireNonNull rejects it.
                ISite oldSite = Objects.requireNonNull(metadata.getOldSiteState().orElse(null));
                ISite newSite = Objects.requireNonNull(metadata.getNewSiteState().orElse(null));
                siteUpdated(metadata.getActor(), oldSite, newSite);
                break;

            default:
                // Do nothing
                break;
        }
    }

    /**
     * Send a client notification for a site changed event.
     * @param actor     The actor performing this modification.
     * @param oldSite   The site which was modified.
     * @param newSite   The modified site.
     */
    @Instrumented("changedSiteNotificationForRas.siteUpdated")
    void siteUpdated(IAuthenticatedUser actor, ISite oldSite, ISite newSite) {
        // Changes to other site fields are ignored. The site itself is not passed to the remote
        // agent service; its id only reaches the log.
        if (oldSite.getAllowLiveQuerySync() != newSite.getAllowLiveQuerySync()) {
            LOGGER.info(
                    "Notifying all remote agents AllowLiveQuerySettingChanged for site {}",
                    newSite.getId()
            );
            m_remoteAgentService.notifyAllowLiveQuerySettingChanged(actor);
        }
    }
}
