/*
 * Decides whether content usage is tracked and records, checks and removes usage events to support
 * pausing extract refreshes on inactive content. Every read and write of events goes through the
 * usage event DAO. The inactivity checks compare the latest event's timestamp against a per-site
 * window supplied by the site service. Tracking is gated first by a global feature flag, then by
 * deployment type, then by a per-site online treatment. The pre-pause warning lead time is read
 * once from configuration at construction.
 */
package com.elverel.domain.content.usage;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.utils.preconditions.ObjectPreconditions;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.usage.dao.IContentUsageEventDao;
import com.elverel.domain.content.usage.entity.ContentUsageEvent;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ContentUsageService implements IContentUsageService {

    private final IContentUsageEventDao m_contentUsageEventDao;
    private final IAppConfig m_app;
    private final ISiteService m_siteService;
    private final IOnlineFeatureService m_onlineFeatureService;
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookService m_workbookService;

    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    /**
     * Days before the inactivity threshold at which content counts as close to it. Zero switches
     * that check off, and negative settings fall back to 3.
     */
    private final int m_prePauseEmailDays;

    @Autowired
    public ContentUsageService(IContentUsageEventDao contentUsageEventDao, IAppConfig app, ISiteService siteService,
            IOnlineFeatureService onlineFeatureService, IAuthorizationService authorizationService, IWorkbookService workbookService) {
        m_contentUsageEventDao = contentUsageEventDao;
        m_app = app;
        m_siteService = siteService;
        m_onlineFeatureService = onlineFeatureService;
        m_authorizationService = authorizationService;
        m_workbookService = workbookService;

        int prePauseEmailDays =
                m_app.getInt("backgrounder.refresh_extracts.auto_suspend_warning_email_days");
        if (prePauseEmailDays < 0) {
            m_logger.warn("invalid value of the setting {}: {}",
                    "backgrounder.refresh_extracts.auto_suspend_warning_email_days", prePauseEmailDays);
            // Zero is kept as given; only negative values are replaced.
            prePauseEmailDays = 3;
        }
        m_prePauseEmailDays = prePauseEmailDays;
    }

    private boolean isDevOrTestMode() {
        String mode = m_app.getString("service.app.mode");
        // A missing setting yields false.
        return (mode != null && (mode.equals("test") || mode.equals("dev")));
    }

    /**
     * Checks if usage tracking is enabled. For Tableau Server this depends on the config setting and for Tableau Online
     * this depends on a feature flag.
     * @return true if usage is tracked, otherwise false
     */
    public boolean isUsageTrackingEnabled(int siteId) {
        // When the ExtractRefreshPause feature is disabled we don't track usage
        if (!FeatureFlags.isFeatureFlagSet(m_app, "ExtractRefreshPause")) {
            m_logger.debug("ExtractRefreshPause feature is disabled");
            return false;
        }

        // On-prem we don't have a feature flag, so it's always enabled
        if (!m_app.getBool("saas.enabled") && !isDevOrTestMode()) {
            m_logger.debug("on-prem, usage tracking is enabled");
            return true;
        }

        // We have ExtractRefreshPause feature enabled and this is Tableau Online env. Check the Launch Darkly feature
        // flag against the given site.
        try {
            ISite site = m_siteService.getSite(siteId);

            // The treatment defaults to true when it is not defined for the site's luid.
            boolean enabled = m_onlineFeatureService.getTreatmentBooleanWithDefault(
                    "hyper.refresh_auto_suspend.enabled", null, site.getLuid(), true);
            m_logger.info("Launch darkly returned {} for site id={} luid={}", enabled, siteId, site.getLuid());
            return enabled;
        }
        catch (Exception ex) {
            m_logger.error("failed to get the feature flag value", ex);
            // Any failure here, including a site lookup failure, disables tracking for the call
            // rather than propagating.
            return false;
        }
    }

    /**
     * @return Number of days the content can remain inactive on the given site before being paused. When the site
     * setting is not positive the method returns the default value (30 days).
     */
    public int getAutoSuspendRefreshInactivityWindow(int siteId) {
        ISite site = m_siteService.getSite(siteId);
        final int inactivityWindow = site.getAutoSuspendRefreshInactivityWindow();
        // Zero and negative site settings both fall back to 30 days.
        if (inactivityWindow <= 0) {
            m_logger.warn("invalid value of auto_suspend_refresh_inactivity_window setting on site {}: {}",
                siteId, inactivityWindow);
            return 30;
        }
        return inactivityWindow;
    }

    /**
     * Returns true only when the latest usage event is at or before now minus the site's window.
     * For example, with a 30-day window, a last event 31 days ago returns true and one 29 days ago
     * returns false.
     */
    public boolean checkInactiveForRefreshAndUpdateEntry(int contentId, ContentType contentType, int siteId) {
        ContentUsageEvent contentUsageEntry = m_contentUsageEventDao.getLatestUsage(contentId, contentType);
        if (contentUsageEntry == null) {
            // Content without a usage entry gets an inactivity flag entry
            try {
                // The flag's timestamp starts the inactivity window, so never-used content is not
                // reported inactive on first sight. This write does not check
                // isUsageTrackingEnabled.
                recordActivityImpl(contentId, contentType, siteId,
                        ContentUsageEventType.INACTIVITY_FLAG);
            } catch (Exception e) {
                m_logger.warn("Unable to add {} for {} id={}", ContentUsageEventType.INACTIVITY_FLAG, contentType, contentId, e);
            }
            // False is returned even when adding the flag failed.
            return false;
        }

        final int inactivityWindow = getAutoSuspendRefreshInactivityWindow(siteId);
        final Date inactivityThresholdDate = DateUtils.addDays(new Date(), -inactivityWindow);
        // A timestamp exactly equal to the threshold is not after it, so it counts as inactive.
        if (contentUsageEntry.getLastRecordedAt().after(inactivityThresholdDate)) {
            // Still active
            return false;
        }

        m_logger.info("{} id={} has been inactive for {} days. Last usage={} timestamp={}.", contentType, contentId,
                inactivityWindow, contentUsageEntry.getOperationType(), contentUsageEntry.getLastRecordedAt());

        return true;
    }

    /**
     * True when the latest event is at or before now minus (window minus pre-pause days). This
     * includes content already past the full window.
     */
    public boolean isCloseToInactivityThresholdForRefresh(int contentId, ContentType contentType, int siteId) {
        if (m_prePauseEmailDays == 0) {
            return false;
        }

        ContentUsageEvent contentUsageEntry = m_contentUsageEventDao.getLatestUsage(contentId, contentType);
        // Unlike the inactivity check, a missing entry adds no flag here.
        if (contentUsageEntry == null) {
            m_logger.warn("{} id={} does not have a usage entry", contentType, contentId);
            return false;
        }

        final int inactivityWindow = getAutoSuspendRefreshInactivityWindow(siteId);
        // With a 30-day window and 3 pre-pause days the threshold is 27 days ago, so a last event
        // 28 days ago returns true.
        final Date inactivityThresholdDate = DateUtils.addDays(new Date(), -inactivityWindow + m_prePauseEmailDays);
        if (contentUsageEntry.getLastRecordedAt().after(inactivityThresholdDate)) {
            // Still considered active, which means it is not close to the threshold of inactivity
            return false;
        }

        return true;
    }

    @Override
    public void recordActivity(int objectId, ContentType objectType, int siteId, ContentUsageEventType event) {
        // Validation runs before the tracking check, so invalid arguments fail even when tracking
        // is off.
        ObjectPreconditions.requireTrue(objectId > 0);
        ObjectPreconditions.requireNotNull(objectType);
        ObjectPreconditions.requireNotNull(event);

        if (!isUsageTrackingEnabled(siteId)) {
            return;
        }

        try {
            recordActivityImpl(objectId, objectType, siteId, event);
        } catch (Exception e) {
            m_logger.error("Failed recording activity '{}' for {} with id={}.", event, objectType, objectId, e);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeEntries(int objectId, ContentType objectType) {
        ObjectPreconditions.requireTrue(objectId > 0);
        ObjectPreconditions.requireNotNull(objectType);

        // Deletes all usage events for the object, including any inactivity flag.
        m_contentUsageEventDao.removeEntries(objectId, objectType);
    }

    public void addInactivityFlagForRecordedContent(int siteId) {
        // Only runtime failures are caught and logged; the caller continues.
        try {
            m_contentUsageEventDao.addInactivityFlagForRecordedContent(siteId);
        } catch (RuntimeException ex) {
            m_logger.error("failed to add inactivity flag for recorded content", ex);
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void recordActivityImpl(int objectId, ContentType objectType, int siteId, ContentUsageEventType event) {
        // The DAO reports whether a new row was created rather than an existing one updated.
        boolean created = m_contentUsageEventDao.addOrUpdateEntry(objectId, objectType, siteId, event.name(), new Date());

        // INACTIVITY_FLAG events SHOULD NOT reset each other; only events that delay the auto pause remove the flag.
        if (created && event != ContentUsageEventType.INACTIVITY_FLAG && event.delaysAutoPauseRefresh()) {
            m_contentUsageEventDao.removeEntry(objectId, objectType, ContentUsageEventType.INACTIVITY_FLAG.name());
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void reapOrphanedEntries() {
        // Delegates entirely to the DAO inside a transaction that rolls back on any exception.
        m_contentUsageEventDao.reapOrphanedEntries();
    }
}
