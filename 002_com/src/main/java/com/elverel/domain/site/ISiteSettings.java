/*
 * Read-only view of one site's settings, as answered by ISiteSettingsService.getSiteSettings; it
 * offers getters only and no setters.
 */
package com.elverel.domain.site;


public interface ISiteSettings {

    boolean isMetricsContentTypeEnabled();

    boolean isWebZoneContentEnabled();

    boolean isWebEditingEnabled();

    boolean isNotifySiteAdminsOnThrottleEnabled();

    boolean isCatalogObfuscationEnabled();

    boolean isFlowAutoSaveEnabled();

    boolean isEinsteinInFlowEnabled();

    /**
     * Read together with useDefaultTimeZone, which says whether the server's default zone applies
     * instead.
     */
    String getTimeZone();

    boolean useDefaultTimeZone();

    boolean isSelfServiceScheduleForRefreshEnabled();

    boolean isSelfServiceScheduleForFlowEnabled();

    boolean isCommentingMentionsEnabled();

    boolean isNamedSharingEnabled();

    boolean isDataAlertsEnabled();

    /**
     * Boxed, unlike the boolean settings, so it may be null.
     */
    Integer getTagLimit();

    boolean isExplainDataEnabled();

    boolean isLinkedTaskSchedulingEnabled();

    boolean isLinkedTaskRunNowEnabled();

    boolean isFlowOutputSubscriptionsEnabled();

    boolean isFlowOutputSubscriptionsDataInEmailBodyEnabled();

    boolean isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled();

    boolean isDqwSubscriptionsEnabled();

    boolean isFlowParametersEnabled();

    boolean isFlowParametersAnyTypeEnabled();

    /**
     * Either DAILY or WEEKLY; AdminInsightsPublishFrequency.fromId turns an unknown stored id into
     * DAILY.
     */
    AdminInsightsPublishFrequency getAdminInsightsPublishFrequency();

    boolean isBackgrounderGovernanceDefaultLimitEnabled();
}
