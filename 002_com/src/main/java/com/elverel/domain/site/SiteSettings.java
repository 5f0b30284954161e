/*
 * Presents a site entity as ISiteSettings by keeping a reference to it and forwarding each call,
 * so every read shows the entity's current values rather than a snapshot taken at construction.
 * Only useDefaultTimeZone adds logic of its own, working its answer out from getTimeZone.
 * Instances come from the constructor or from the static fromEntity factory, which returns the
 * interface type.
 */
package com.elverel.domain.site;

import com.google.common.base.Strings;

public class SiteSettings implements ISiteSettings {

    /**
     * The backing entity; no null check is made, so a null entity fails with NullPointerException
     * on the first getter call rather than at construction.
     */
    private final com.elverel.domain.site.entity.Site m_siteEntity;

    public SiteSettings(com.elverel.domain.site.entity.Site siteEntity)
    {
        m_siteEntity = siteEntity;
    }


    @Override
    public boolean isMetricsContentTypeEnabled()
    {
        return m_siteEntity.isMetricsContentTypeEnabled();
    }

    @Override
    public boolean isWebZoneContentEnabled()
    {
        return m_siteEntity.isWebZoneContentEnabled();
    }

    @Override
    public boolean isWebEditingEnabled()
    {
        return m_siteEntity.getWebEditingEnabled();
    }

    @Override
    public boolean isNotifySiteAdminsOnThrottleEnabled()
    {
        return m_siteEntity.isNotifySiteAdminsOnThrottle();
    }

    @Override
    public boolean isCatalogObfuscationEnabled()
    {
        return m_siteEntity.isCatalogObfuscationEnabled();
    }

    @Override
    public boolean isFlowAutoSaveEnabled() { return m_siteEntity.isFlowAutoSaveEnabled(); }

    @Override
    public boolean isEinsteinInFlowEnabled() { return m_siteEntity.isEinsteinInFlowEnabled(); }

    @Override
    public String getTimeZone() { return m_siteEntity.getTimeZone(); }

    /**
     * True when getTimeZone returns null or a zero-length string; a value made only of spaces
     * counts as set, because Guava's isNullOrEmpty does not trim.
     */
    @Override
    public boolean useDefaultTimeZone() { return Strings.isNullOrEmpty(getTimeZone()); }

    @Override
    public boolean isSelfServiceScheduleForRefreshEnabled() {
        return m_siteEntity.isSelfServiceScheduleForRefreshEnabled();
    }

    @Override
    public boolean isSelfServiceScheduleForFlowEnabled() {
        return m_siteEntity.isSelfServiceScheduleForFlowEnabled();
    }

    @Override
    public boolean isCommentingMentionsEnabled() {
        return m_siteEntity.isCommentingMentionsEnabled();
    }

    @Override
    public boolean isNamedSharingEnabled() {
        return m_siteEntity.isNamedSharingEnabled();
    }

    @Override
    public boolean isDataAlertsEnabled() {
        return m_siteEntity.getDataAlertsEnabled();
    }

    /**
     * The limit is returned boxed, so unboxing it without a null check would throw if the entity
     * holds none.
     */
    @Override
    public Integer getTagLimit() {
        return m_siteEntity.getTagLimit();
    }

    /**
     * @return An ISiteSettings instance backed by the given site entity
     */
    public static ISiteSettings fromEntity(com.elverel.domain.site.entity.Site siteEntity) {
        return new SiteSettings(siteEntity);
    }

    @Override
    public boolean isExplainDataEnabled() {
        return m_siteEntity.isExplainDataEnabled();
    }

    @Override
    public boolean isLinkedTaskSchedulingEnabled() {
        return m_siteEntity.isLinkedTaskSchedulingEnabled();
    }

    @Override
    public boolean isLinkedTaskRunNowEnabled() {
        return m_siteEntity.isLinkedTaskRunNowEnabled();
    }

    @Override
    public boolean isFlowOutputSubscriptionsEnabled() {
        return m_siteEntity.isFlowOutputSubscriptionsEnabled();
    }

    @Override
    public boolean isFlowOutputSubscriptionsDataInEmailBodyEnabled() {
        return m_siteEntity.isFlowOutputSubscriptionsDataInEmailBodyEnabled();
    }

    @Override
    public boolean isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled() {
        return m_siteEntity.isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled();
    }

    @Override
    public boolean isDqwSubscriptionsEnabled() { return m_siteEntity.isDqwSubscriptionsEnabled(); }

    @Override
    public boolean isFlowParametersEnabled() {
        return m_siteEntity.isFlowParametersEnabled();
    }

    @Override
    public boolean isFlowParametersAnyTypeEnabled() {
        return m_siteEntity.isFlowParametersAnyTypeEnabled();
    }

    @Override
    public AdminInsightsPublishFrequency getAdminInsightsPublishFrequency() {
        // Returns the entity's value directly; no default is substituted if it is null.
        return m_siteEntity.getAdminInsightsPublishFrequency();
    }

    @Override
    public boolean isBackgrounderGovernanceDefaultLimitEnabled() {
        // Like every other getter here, it reads the entity on each call, so changes made to the
        // entity after construction are reflected.
        return m_siteEntity.isBackgrounderGovernanceDefaultLimitEnabled();
    }
}
