/*
 * Builds a site summary for the web client by copying counts and status from constructor arguments
 * and the site, then assembling three nested settings objects in the constructor. Values come from
 * two sources: the site with its site settings, and server-wide flags the caller passes in. All
 * values are captured once at construction, so the getters return a snapshot and never read the
 * site again. Subscription settings exist only when the server enables subscriptions; otherwise
 * that getter returns null.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.viewmodels.commenting.SiteCommentingSettingsViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.WorkbookAccelerationSettingsViewModel;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.site.AskDataMode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.UserQuotaMode;
import com.elverel.domain.site.UserVisibility;

import java.util.Date;

/**
 * The ViewModel class for Detailed Sites.
 *
 */
public final class DetailedSiteViewModel
{
    /**
     * The site's numeric id, converted to decimal text once here.
     */
    private final String m_id;
    private final Integer m_userCount;
    private final Integer m_licensedUserCount;
    private final Integer m_adminCount;
    /**
     * Text form of the site's status value, taken from its toString.
     */
    private final String m_availability;
    private final Integer m_storageQuotaPercentUsed;
    private final Long m_storageUsedBytes;
    /**
     * Kept as the raw Date, possibly null, and formatted only when getCreatedAt is called.
     */
    private final Date m_createdAt;
    private final Integer m_creatorCount;
    private final Integer m_explorerCount;
    private final Integer m_viewerCount;
    private final SiteSettingsViewModel m_settings;
    /**
     * Not final because it is assigned null first and replaced only when server subscriptions are
     * enabled.
     */
    private SiteSubscriptionSettingsViewModel m_subscriptionSettings;
    private final SiteAdminSettingsViewModel m_siteAdminSettings;
    private final WorkbookAccelerationSettingsViewModel m_workbookAccelerationSettingsViewModel;

    /**
     * Callers must pass a non-null userVisibilitySetting, since its toString is called
     * unconditionally; a null userQuotaMode is allowed and becomes a null string in the general
     * settings. The count arguments are stored as given, so any of them may be null and the
     * matching getter then returns null.
     */
    public DetailedSiteViewModel( ISite site,
            Integer usersCount, 
            Integer licensedUserCount,
            Integer adminsCount, 
            Long storageUsedBytes, 
            Integer storageQuotaPercentUsed, 
            boolean serverSubscriptionsEnabled,
            boolean schedulingFlowsEnabled, 
            SitePersonalSpaceSettingsViewModel sitePersonalSpaceSettings,
            SiteNamedSharingSettingsViewModel siteNamedSharingSettings,
            boolean serverAllowSubscriptionAttachments,
            boolean catalogingOnSiteEnabledServerSetting,
            UserVisibility userVisibilitySetting,
            boolean requestAccessEnabledServerSetting,
            AskDataMode askDataMode,
            UserQuotaMode userQuotaMode,
            Integer creatorCount,
            Integer explorerCount,
            Integer viewerCount,
            boolean publicCollectionsEnabled,
            WorkbookAccelerationSettingsViewModel workbookAccelerationSettings)
    {
        m_id = Integer.toString( site.getId());
        m_userCount = usersCount;
        m_licensedUserCount = licensedUserCount;
        m_adminCount = adminsCount;
        m_availability = site.getStatus().toString();
        m_storageQuotaPercentUsed = storageQuotaPercentUsed;
        m_storageUsedBytes = storageUsedBytes;
        m_createdAt = site.getCreatedAt();
        m_creatorCount = creatorCount;
        m_explorerCount = explorerCount;
        m_viewerCount = viewerCount;
        // Kept in its own field and also passed into the admin settings below, so both refer to
        // the same object.
        m_workbookAccelerationSettingsViewModel = workbookAccelerationSettings;

        // General settings mix site values with two server-side flags, flow scheduling and
        // cataloging; the content admin flag is true only when the site's mode is
        // CONTENT_AND_USERS, and any other mode yields false.
        m_settings = new SiteSettingsViewModel( site.getUrlNamespace(),
                site.getName(),
                site.isStorageQuotaEnabled(),
                site.getStorageQuota(),
                (site.getContentAdminMode() == com.elverel.domain.site.ISite.ContentAdminMode.CONTENT_AND_USERS),
                site.getUserQuota(),
                userQuotaMode != null ? userQuotaMode.toString() : null,
                site.getTierBasicUserCapacity(),
                site.getTierInteractorCapacity(),
                site.getTierAuthorCapacity(),
                site.isMetricsEnabled(),
                site.isCacheWarmupEnabled(),
                site.isAuthoringEnabled(),
                site.getSiteSettings().isWebEditingEnabled(),
                site.isVersionHistoryEnabled(),
                site.isContentVersionLimitEnabled(),
                site.getContentVersionLimit(),
                site.isGuestAccessEnabled(),
                site.isCustomReplyToEmailEnabled(),
                site.getCustomReplyToEmail(),
                site.isCustomEmailFooterEnabled(),
                site.getCustomEmailFooter(),
                schedulingFlowsEnabled,
                catalogingOnSiteEnabledServerSetting,
                site.isRunNowEnabled(),
                site.getSiteSettings().isSelfServiceScheduleForRefreshEnabled(),
                site.isAutoSuspendRefreshEnabled(),
                site.getAutoSuspendRefreshInactivityWindow(),
                true );

        // Admin settings repeat some inputs already given to the general settings, such as the
        // cataloging flag and the run-now flag. Commenting and flow output subscription flags are
        // grouped into small nested view models built here, the acceleration flag passed on is
        // what canNonAdminsAccelerate derives from the site's materialized views mode, and the
        // admin insights publish frequency is sent as its id.
        m_siteAdminSettings = new SiteAdminSettingsViewModel( site.isRefreshTokenEnabled(),
                site.isNotificationEnabled(),
                site.isVizRecommendationsEnabled(),
                site.isVizRecUsernameVisibilityEnabled(),
                site.isSupportAccessEnabled(),               
                site.getAllowLiveQuerySync(),
                site.isSheetImageEnabled(),
                site.isSiteInviteEmailEnabled(),
                site.isMobileBiometricsEnabled(),
                site.getExtractEncryptionMode(),
                site.getStartPageUri(),
                sitePersonalSpaceSettings,
                siteNamedSharingSettings,
                site.isAlternativeFederationEngineEnabled(),
                catalogingOnSiteEnabledServerSetting,
                userVisibilitySetting.toString(),
                requestAccessEnabledServerSetting,
                site.isDataAlertsEnabled(),
                new SiteCommentingSettingsViewModel( site.isCommentingEnabled(),
                        site.isCommentingMentionsEnabled()),
                askDataMode,
                site.getSiteSettings().isMetricsContentTypeEnabled(),
                site.getSiteSettings().isWebZoneContentEnabled(),
                site.getSiteSettings().isNotifySiteAdminsOnThrottleEnabled(),
                site.isRunNowEnabled(),
                site.getSiteSettings().isCatalogObfuscationEnabled(),
                site.getSiteSettings().isFlowAutoSaveEnabled(),
                site.getSiteSettings().isEinsteinInFlowEnabled(),
                site.getSiteSettings().getTimeZone(),
                site.getSiteSettings().useDefaultTimeZone(),
                publicCollectionsEnabled,
                site.getSiteSettings().getTagLimit(),
                SiteMaterializedViewsMode.canNonAdminsAccelerate( site.getMaterializedViewsMode()),
                site.getSiteSettings().isExplainDataEnabled(),
                site.getSiteSettings().isLinkedTaskSchedulingEnabled(),
                site.getSiteSettings().isLinkedTaskRunNowEnabled(),
                new FlowOutputSubscriptionSettingsViewModel(site.getSiteSettings().isFlowOutputSubscriptionsEnabled(),
                    site.getSiteSettings().isFlowOutputSubscriptionsDataInEmailBodyEnabled(),
                    site.getSiteSettings().isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled()),
                site.getSiteSettings().isDqwSubscriptionsEnabled(),
                site.getSiteSettings().isFlowParametersEnabled(),
                site.getSiteSettings().isFlowParametersAnyTypeEnabled(),
                workbookAccelerationSettings,
                site.getSiteSettings().getAdminInsightsPublishFrequency().getId());

        // Reset to null first so that, with server subscriptions disabled, the site's own
        // subscription flags are ignored and the getter returns null.
        m_subscriptionSettings = null;
        if( serverSubscriptionsEnabled) {
            // Four values come from the site, while the site's attachment setting is passed
            // alongside the server-wide attachment flag so both levels reach the client.
            m_subscriptionSettings = new SiteSubscriptionSettingsViewModel( site.isSubscriptionsEnabled(),
                    site.isSubscribeOthersEnabled(),
                    site.getAllowSubscriptionAttachments(),
                    site.isSelfServiceSchedulesEnabled(),
                    serverAllowSubscriptionAttachments );
        }
    }

    public String getId()
    {
        return m_id;
    }

    public Integer getUserCount()
    {
        return m_userCount;
    }
    
    public Integer getLicensedUserCount()
    {
        return m_licensedUserCount;
    }

    public Integer getAdminCount()
    {
        return m_adminCount;
    }

    public String getAvailability()
    {
        return m_availability;
    }
    
    public Integer getCreatorCount()
    {
        return m_creatorCount;
    }
    
    public Integer getExplorerCount()
    {
        return m_explorerCount;
    }
    
    public Integer getViewerCount()
    {
        return m_viewerCount;
    }

    public Integer getStorageQuotaPercentUsed()
    {
        return m_storageQuotaPercentUsed;
    }

    public Long getStorageUsedBytes()
    {
        return m_storageUsedBytes;
    }

    public String getCreatedAt()
    {
        // A null creation date yields null instead of being passed to the formatter.
        if( m_createdAt != null) {
            return TimeFormats.ISO8601.formatDate( m_createdAt);
        }
        return null;
    }
    
    public SiteSettingsViewModel getSettings()
    {
        return m_settings;
    }
    
    public SiteSubscriptionSettingsViewModel getSubscriptionSettings()
    {
        return m_subscriptionSettings;
    }
    
    public SiteAdminSettingsViewModel getSiteAdminSettings()
    {
        return m_siteAdminSettings;
    }
}
