/*
 * Read-only domain view over a site entity. Most getters hand back the entity's value unchanged,
 * while a handful turn raw stored values into typed or normalized answers: nonpositive user quotas
 * become null, missing numeric settings become zero, stored codes become enum constants and URL
 * namespaces become path prefixes. Instances come only from the static factory, which maps a null
 * entity to null, and each instance builds its settings view once when it is constructed. The
 * content admin lookup table is filled from the enum when the class loads, so later lookups need
 * no iteration.
 */
package com.elverel.domain.site;

import com.google.common.collect.Maps;
import com.elverel.domain.extracts.ExtractEncryptionMode;

import java.util.Date;
import java.util.Map;

import javax.annotation.Nonnull;

public final class Site implements ISite {

    /**
     * Keyed by each constant's stored numeric value; if two constants shared a value, the one
     * listed later would win because put overwrites.
     */
    private static final Map<Integer, ContentAdminMode> CONTENT_ADMIN_MODE_MAPPING = Maps.newHashMap();

    static {
        for(ContentAdminMode contentAdminMode : ContentAdminMode.values()){
            CONTENT_ADMIN_MODE_MAPPING.put(contentAdminMode.getValue(), contentAdminMode);
        }
    }

    private final com.elverel.domain.site.entity.Site m_site;

    private final ISiteSettings m_siteSettings;

    public static ISite getISite(com.elverel.domain.site.entity.Site site) {
        // A null entity yields null rather than a wrapper, so callers can pass lookup results
        // straight through.
        return site == null ? null : new Site(site);
    }

    private Site(com.elverel.domain.site.entity.Site site) {
        m_site = site;
        // Settings are derived once here from the same entity and reused by every getSiteSettings
        // call.
        m_siteSettings = new SiteSettings(site);
    }

    @Override
    public int getId() {
        return m_site.getId();
    }

    @Override
    public String getName() {
        return m_site.getName();
    }

    @Override
    public String getUrlNamespace() {
        return m_site.getUrlNamespace();
    }

    @Override
    public String getPrefix() {
        // Namespace "sales" gives "/t/sales"; a null, empty or whitespace-only namespace gives an
        // empty prefix, since the trim check treats blanks as absent.
        if(m_site.getUrlNamespace() != null && !m_site.getUrlNamespace().trim().isEmpty()) {
            return "/t/" + m_site.getUrlNamespace();
        } 
        return "";
    }

    @Override
    public ISite.Status getStatus() {
        return m_site.getStatus();
    }

    @Override
    public Long getStorageQuota() {
        return m_site.getStorageQuota();
    }

    @Override
    public Object getStructuralObject() {
        // Exposes the wrapped entity itself, so changes made through it are seen by this wrapper.
        return m_site;
    }

    @Override
    public Integer getTierAuthorCapacity() {
        return m_site.getTierAuthorCapacity();
    }

    @Override
    public Integer getTierInteractorCapacity() {
        return m_site.getTierInteractorCapacity();
    }

    @Override
    public Integer getTierBasicUserCapacity() {
        return m_site.getTierBasicUserCapacity();
    }

    @Override
    public String getLuid() {
        return m_site.getLuid();
    }

    /**
     * Return the site user quota or null if it was null in the db or <= 0.
     */
    @Override
    public Integer getUserQuota() {
        Integer quota = m_site.getUserQuota();
        //Return the quota as null (unlimited), it was null at the db level or was <= 0
        if (quota == null || quota <= 0) {
            return null;
        } else {
            return quota;
        }
    }

    @Override
    public Long getQueryLimit() {
        return m_site.getQueryLimit();
    }

    public ContentAdminMode getContentAdminMode() {
        // Returns null when the stored code matches no enum constant.
        return CONTENT_ADMIN_MODE_MAPPING.get(m_site.getContentAdminMode());
    }

    @Override
    public boolean isStorageQuotaEnabled() {
        // Only null or zero disables the quota; any other value, negative included, counts as
        // enabled.
        if(m_site.getStorageQuota() == null || m_site.getStorageQuota() == 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isUserQuotaEnabled() {
        // Delegates to getUserQuota, so a stored quota of 0 reports disabled.
        return getUserQuota() != null;
    }

    @Override
    public boolean isMetricsEnabled() {
        return m_site.isMetricsEnabled();
    }

    @Override
    public boolean isCacheWarmupEnabled() { return m_site.getIsCacheWarmupEnabled(); }

    @Override
    public boolean isAuthoringEnabled() {
        // The entity stores the inverse flag, hence the negation.
        return !m_site.getAuthoringDisabled();
    }

    @Override
    public boolean isSubscriptionsEnabled() {
        return m_site.getSubscriptionsEnabled();
    }

    @Override
    public boolean getAllowSubscriptionAttachments() {
        return m_site.getAllowSubscriptionAttachments();
    }

    @Override
    public boolean isSubscribeOthersEnabled() {
        return m_site.getSubscribeOthersEnabled();
    }

    @Override
    public boolean isCustomReplyToEmailEnabled() {
        // An empty string counts as unset, but a whitespace-only address still enables the custom
        // reply-to.
        if(m_site.getCustomReplyToEmail() == null || m_site.getCustomReplyToEmail().isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public String getCustomReplyToEmail() {
        return m_site.getCustomReplyToEmail();
    }

    @Override
    public boolean isCustomEmailFooterEnabled() {
        if(m_site.getCustomEmailFooter() == null || m_site.getCustomEmailFooter().isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public String getCustomEmailFooter() {
        return m_site.getCustomEmailFooter();
    }

    @Override
    public boolean isSheetImageEnabled() {
        return m_site.getSheetImageEnabled();
    }

    @Override
    public boolean isVersionHistoryEnabled() {
        return m_site.getVersionHistoryEnabled();
    }

    @Override
    public Date getCreatedAt() {
        return m_site.getCreatedAt();
    }

    @Override
    public boolean isDefaultSite() {
        String urlNamespace = m_site.getUrlNamespace();
        // Only a null or exactly empty namespace marks the default site; whitespace is not trimmed
        // here.
        return urlNamespace == null || urlNamespace.isEmpty();
    }

    @Override
    public boolean isRefreshTokenEnabled() {
        return m_site.getRefreshTokenEnabled();
    }

    @Override
    public boolean isNotificationEnabled() {
        return m_site.getNotificationEnabled();
    }

    @Override
    public boolean isVizRecommendationsEnabled(){
        return m_site.getVizRecommendationsEnabled();
    }

    @Override
    public boolean isVizRecUsernameVisibilityEnabled() {
        return m_site.getVizRecUsernameVisibilityEnabled();
    }

    @Override
    public boolean isSupportAccessEnabled() {
        return m_site.getSupportAccessEnabled();
    }

    @Override
    public Integer getContentVersionLimit() {
        return m_site.getContentVersionLimit();
    }

    @Override
    public boolean isContentVersionLimitEnabled() {
        // Any non-null limit, zero included, counts as enabled.
        if(m_site.getContentVersionLimit() != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isGuestAccessEnabled() {
        return m_site.isGuestAccessEnabled();
    }

    @Override
    public boolean isDataAlertsEnabled() {
        return m_site.getDataAlertsEnabled();
    }

    @Override
    public short getMaterializedViewsMode() {
        return m_site.getMaterializedViewsMode();
    }

    @Override
    public String getStartPageUri() {
        return m_site.getStartPageUri();
    }

    @Override
    public boolean getAllowLiveQuerySync() {
        // Always true, whatever the entity holds.
        return true;
    }

    @Override
    public boolean isCommentingEnabled() {
        return m_site.isCommentingEnabled();
    }

    @Override
    public boolean isCommentingMentionsEnabled() {
        return m_site.isCommentingMentionsEnabled();
    }

    @Override
    public boolean isSelfServiceSchedulesEnabled() {
        // A null flag from the entity is treated as disabled instead of being unboxed.
        return m_site.isSelfServiceSchedulesEnabled() != null && m_site.isSelfServiceSchedulesEnabled();
    }

    @Override
    public int getProtocolCacheLifetimeInMinutes() {
        Integer lifetime = m_site.getProtocolCacheLifetime();
        // A missing lifetime becomes 0 minutes.
        return lifetime != null ? lifetime : 0;
    }

    @Override
    public int getProtocolGroupSizeLimit() {
        Integer limit = m_site.getProtocolGroupSizeLimit();
        // A missing group size limit becomes 0.
        return limit != null ? limit : 0;
    }

    @Override
    public boolean isSiteInviteEmailEnabled() {
        return m_site.isSiteInviteEmailEnabled();
    }

    @Nonnull
    @Override
    public ExtractEncryptionMode getExtractEncryptionMode() {
        // Converts the stored code to the enum through fromValue; the result is declared non-null.
        return ExtractEncryptionMode.fromValue(m_site.getExtractEncryptionMode());
    }

    @Override
    public boolean getVersionHistoryEnabled() {
        // Reads the same entity flag as isVersionHistoryEnabled.
        return m_site.getVersionHistoryEnabled();
    }

    @Override
    public boolean isIdentityBasedActivationEnabled() {
        return m_site.isIBAEnabled();
    }

    @Override
    public boolean isMobileBiometricsEnabled() { return m_site.isMobileBiometricsEnabled(); }

    @Override
    public boolean isNamedSharingEnabled() {
        return m_site.isNamedSharingEnabled();
    }

    @Override
    public boolean isPublicCollectionsEnabled() { return m_site.isPublicCollectionsEnabled(); }

    @Override
    public boolean isAlternativeFederationEngineEnabled() {
        return m_site.isAlternativeFederationEngineEnabled();
    }

    @Override
    public boolean isDerivedPermissionsEnabled() {
        return m_site.isDerivedPermissionsEnabled();
    }

    @Override
    @Nonnull
    public AskDataMode getAskDataMode() {
        return m_site.getAskDataMode();
    }

    @Override
    public boolean isWebExtractionEnabled() {
        // The entity holds a numeric flag; only the value 1 means enabled, and any other value
        // means disabled.
        return m_site.isWebExtractionEnabled() == 1;
    }

    @Override
    public boolean isRunNowEnabled() {
        return m_site.isRunNowEnabled();
    }

    @Override
    public boolean isAutoSuspendRefreshEnabled() {
        return m_site.isAutoSuspendRefreshEnabled();
    }

    @Override
    public int getAutoSuspendRefreshInactivityWindow() {
        // Returned as stored, with no default or range check applied here.
        return m_site.getAutoSuspendRefreshInactivityWindow();
    }

    @Override
    public ISiteSettings getSiteSettings() {
        // Returns the settings built in the constructor, so repeated calls give the same instance.
        return m_siteSettings;
    }
}
