/*
 * Carries the site settings a site administrator can change, as an immutable value that Jackson
 * builds through the annotated constructor and reads back through getters. Each JSON property maps
 * to one constructor parameter, is stored unchanged in a private final field, and is returned by
 * its getter; getUserVisibility is the one getter that parses its stored value. Unknown JSON
 * properties are ignored. Under Jackson's default settings, primitive fields become false when
 * their property is absent, while boxed Boolean, Integer, String and object fields stay null.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.api.webclient.viewmodels.commenting.SiteCommentingSettingsViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.WorkbookAccelerationSettingsViewModel;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.site.AskDataMode;
import com.elverel.domain.site.UserVisibility;

/**
 * {@link ISite} settings that can be modified by a Site-Admin.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class SiteAdminSettingsViewModel {

    /**
     * Flags stored as primitive boolean have no unset state: an absent JSON property arrives as
     * false.
     */
    private final boolean m_refreshTokenEnabled;
    private final boolean m_notificationEnabled;
    private final boolean m_vizRecommendationsEnabled;
    private final boolean m_vizRecUsernameVisibilityEnabled;
    private final boolean m_isAddSupportUserEnabled;
    private final boolean m_remoteQueryingEnabled;
    private final boolean m_sheetImageEnabled;
    private final boolean m_siteInviteEmailEnabled;
    private final ExtractEncryptionMode m_extractEncryptionMode;
    private final String m_siteStartPageUri;
    /**
     * Nested view models are stored by reference, exactly as Jackson built them.
     */
    private final SitePersonalSpaceSettingsViewModel m_sitePersonalSpaceSettings;
    private final SiteNamedSharingSettingsViewModel m_siteNamedSharingSettings;
    private final boolean m_mobileBiometricsEnabled;
    private final boolean m_alternativeFederationEngineEnabled;
    /**
     * Boxed, so it can be null, and callers of isDerivedPermissionsEnabled must handle that before
     * unboxing.
     */
    private final Boolean m_derivedPermissionsEnabled;
    /**
     * Kept as the raw string from JSON; getUserVisibility converts it through
     * UserVisibility.fromString on every call.
     */
    private final String m_userVisibility;

    private final boolean m_requestAccessEnabled;
    private final boolean m_dataAlertsEnabled;
    private final SiteCommentingSettingsViewModel m_siteCommentingSettings;
    private final AskDataMode m_askDataMode;
    private final Boolean m_metricsContentTypeEnabled;

    /**
     * These two boxed flags, like the other Boolean fields, are null when the JSON leaves them
     * out.
     */
    private final Boolean m_webZoneContentEnabled;
    private final Boolean m_notifySiteAdminsOnThrottleEnabled;

    /**
     * This flag is primitive while the linked-task run-now flag below is boxed, so only the latter
     * can be null.
     */
    private final boolean m_runNowEnabled;

    private final Boolean m_catalogObfuscationEnabled;
    private final Boolean m_flowAutoSaveEnabled;
    private final boolean m_einsteinInFlowEnabled;

    private final String m_timeZone;
    private final boolean m_useDefaultTimeZone;

    private final boolean m_publicCollectionsEnabled;

    /**
     * Boxed Integer: null when absent, and no range is enforced here.
     */
    private final Integer m_tagLimit;

    private final Boolean m_canOwnerAccelerate;

    private final Boolean m_explainDataEnabled;

    private final Boolean m_linkedTaskSchedulingEnabled;

    private final Boolean m_linkedTaskRunNowEnabled;

    private final FlowOutputSubscriptionSettingsViewModel m_flowOutputSubscriptionSettings;

    private final Boolean m_dqwSubscriptionsEnabled;

    private final Boolean m_isFlowParametersEnabled;

    private final Boolean m_isFlowParametersAnyTypeEnabled;
  
    private final WorkbookAccelerationSettingsViewModel m_workbookAccelerationSettings;

    private final Integer m_adminInsightsPublishFrequency;

    @JsonCreator
    public SiteAdminSettingsViewModel(
        @JsonProperty("refreshTokenEnabled") boolean refreshTokenEnabled,
        @JsonProperty("notificationEnabled") boolean notificationEnabled,
        @JsonProperty("vizRecommendationsEnabled") boolean vizRecommendationsEnabled,
        @JsonProperty("vizRecUsernameVisibilityEnabled") boolean vizRecUsernameVisibilityEnabled,
        @JsonProperty("addSupportUserEnabled") boolean isAddSupportUserEnabled,
        @JsonProperty("remoteQueryingEnabled") boolean remoteQueryingEnabled,
        @JsonProperty("sheetImageEnabled") boolean sheetImageEnabled,
        @JsonProperty("siteInviteEmailEnabled") boolean siteInviteEmailEnabled,
        @JsonProperty("mobileBiometricsEnabled") boolean mobileBiometricsEnabled,
        @JsonProperty("extractEncryptionMode") ExtractEncryptionMode extractEncryptionMode,
        @JsonProperty("siteStartPageUri") String siteStartPageUri,
        @JsonProperty("sitePersonalSpaceSettings") SitePersonalSpaceSettingsViewModel sitePersonalSpaceSettings,
        @JsonProperty("siteNamedSharingSettings") SiteNamedSharingSettingsViewModel siteNamedSharingSettings,
        @JsonProperty("alternativeFederationEngineEnabled") boolean alternativeFederationEngineEnabled,
        @JsonProperty("derivedPermissionsEnabled") Boolean derivedPermissionsEnabled,
        @JsonProperty("userVisibility") String userVisibility,
        @JsonProperty("requestAccessEnabled") boolean requestAccessEnabled,
        @JsonProperty("dataAlertsEnabled") boolean dataAlertsEnabled,
        @JsonProperty("siteCommentingSettings") SiteCommentingSettingsViewModel siteCommentingSettings,
        @JsonProperty("askDataMode") AskDataMode askDataMode,
        @JsonProperty("metricsContentTypeEnabled") Boolean metricsContentTypeEnabled,
        @JsonProperty("webZoneContentEnabled") Boolean webZoneContentEnabled,
        @JsonProperty("notifySiteAdminsOnThrottleEnabled") Boolean notifySiteAdminsOnThrottleEnabled,
        @JsonProperty("runNowEnabled") boolean runNowEnabled,
        @JsonProperty("catalogObfuscationEnabled") Boolean catalogObfuscationEnabled,
        @JsonProperty("flowAutoSaveEnabled") Boolean flowAutoSaveEnabled,
        @JsonProperty("einsteinInFlowEnabled") boolean einsteinInFlowEnabled,
        @JsonProperty("timeZone") String timeZone,
        @JsonProperty("useDefaultTimeZone") boolean useDefaultTimeZone,
        @JsonProperty("publicCollectionsEnabled") boolean publicCollectionsEnabled,
        @JsonProperty("tagLimit") Integer tagLimit,
        @JsonProperty("canOwnerAccelerate") Boolean canOwnerAccelerate,
        @JsonProperty("explainDataEnabled") Boolean explainDataEnabled,
        @JsonProperty("linkedTaskSchedulingEnabled") Boolean linkedTaskSchedulingEnabled,
        @JsonProperty("linkedTaskRunNowEnabled") Boolean linkedTaskRunNowEnabled,
        @JsonProperty("flowOutputSubscriptionSettings") FlowOutputSubscriptionSettingsViewModel flowOutputSubscriptionSettings,
        @JsonProperty("dqwSubscriptionsEnabled") Boolean dqwSubscriptionsEnabled,
        @JsonProperty("flowParametersEnabled") Boolean isFlowParametersEnabled,
        @JsonProperty("flowParametersAnyTypeEnabled") Boolean isFlowParametersAnyTypeEnabled,
        @JsonProperty("workbookAccelerationSettings") WorkbookAccelerationSettingsViewModel workbookAccelerationSettings,
        @JsonProperty("adminInsightsPublishFrequency") Integer adminInsightsPublishFrequency) {
        // Pure assignment: no defaults, null checks or validation are applied, so whatever the
        // JSON supplied is stored as is.
        m_refreshTokenEnabled = refreshTokenEnabled;
        m_notificationEnabled = notificationEnabled;
        m_vizRecommendationsEnabled = vizRecommendationsEnabled;
        m_vizRecUsernameVisibilityEnabled = vizRecUsernameVisibilityEnabled;
        m_isAddSupportUserEnabled = isAddSupportUserEnabled;
        m_remoteQueryingEnabled = remoteQueryingEnabled;
        m_sheetImageEnabled = sheetImageEnabled;
        m_siteInviteEmailEnabled = siteInviteEmailEnabled;
        m_extractEncryptionMode = extractEncryptionMode;
        m_siteStartPageUri = siteStartPageUri;
        m_sitePersonalSpaceSettings = sitePersonalSpaceSettings;
        m_siteNamedSharingSettings = siteNamedSharingSettings;
        m_mobileBiometricsEnabled = mobileBiometricsEnabled;
        m_alternativeFederationEngineEnabled = alternativeFederationEngineEnabled;
        m_derivedPermissionsEnabled = derivedPermissionsEnabled;
        m_userVisibility = userVisibility;
        m_requestAccessEnabled = requestAccessEnabled;
        m_dataAlertsEnabled = dataAlertsEnabled;
        m_siteCommentingSettings = siteCommentingSettings;
        m_askDataMode = askDataMode;
        m_metricsContentTypeEnabled = metricsContentTypeEnabled;
        m_webZoneContentEnabled = webZoneContentEnabled;
        m_notifySiteAdminsOnThrottleEnabled = notifySiteAdminsOnThrottleEnabled;
        m_runNowEnabled = runNowEnabled;
        m_catalogObfuscationEnabled = catalogObfuscationEnabled;
        m_flowAutoSaveEnabled = flowAutoSaveEnabled;
        m_einsteinInFlowEnabled = einsteinInFlowEnabled;
        m_timeZone = timeZone;
        m_useDefaultTimeZone = useDefaultTimeZone;
        m_publicCollectionsEnabled = publicCollectionsEnabled;
        m_tagLimit = tagLimit;
        m_canOwnerAccelerate = canOwnerAccelerate;
        m_explainDataEnabled = explainDataEnabled;
        m_linkedTaskSchedulingEnabled = linkedTaskSchedulingEnabled;
        m_linkedTaskRunNowEnabled = linkedTaskRunNowEnabled;
        m_flowOutputSubscriptionSettings = flowOutputSubscriptionSettings;
        m_dqwSubscriptionsEnabled = dqwSubscriptionsEnabled;
        m_isFlowParametersEnabled = isFlowParametersEnabled;
        m_isFlowParametersAnyTypeEnabled = isFlowParametersAnyTypeEnabled;
        m_workbookAccelerationSettings = workbookAccelerationSettings;
        m_adminInsightsPublishFrequency = adminInsightsPublishFrequency;
    }

    /**
     * Getters return fields directly, and with no setters the fields are never reassigned after
     * construction.
     */
    public boolean isRefreshTokenEnabled() {
        return m_refreshTokenEnabled;
    }

    public boolean isNotificationEnabled() {
        return m_notificationEnabled;
    }

    public boolean isVizRecommendationsEnabled() {
        return m_vizRecommendationsEnabled;
    }

    public boolean isVizRecUsernameVisibilityEnabled() {
        return m_vizRecUsernameVisibilityEnabled;
    }

    /**
     * With bean naming, this getter appears as property "addSupportUserEnabled", matching the
     * constructor's JSON name.
     */
    public boolean isAddSupportUserEnabled() {
        return m_isAddSupportUserEnabled;
    }

    public boolean isRemoteQueryingEnabled() {
        return m_remoteQueryingEnabled;
    }

    public boolean isSheetImageEnabled() {
        return m_sheetImageEnabled;
    }

    public boolean isSiteInviteEmailEnabled() {
        return m_siteInviteEmailEnabled;
    }

    public ExtractEncryptionMode getExtractEncryptionMode() {
        return m_extractEncryptionMode;
    }

    public String getSiteStartPageUri() {
        return m_siteStartPageUri;
    }

    public SitePersonalSpaceSettingsViewModel getSitePersonalSpaceSettings() {
        return m_sitePersonalSpaceSettings;
    }

    public SiteNamedSharingSettingsViewModel getSiteNamedSharingSettings() {
        return m_siteNamedSharingSettings;
    }

    public boolean isMobileBiometricsEnabled() {
        return m_mobileBiometricsEnabled;
    }

    /**
     * Uses the get prefix although it returns boolean; under bean naming the property is still
     * "alternativeFederationEngineEnabled".
     */
    public boolean getAlternativeFederationEngineEnabled() {
        return m_alternativeFederationEngineEnabled;
    }

    /**
     * May return null because the field is boxed; unboxing the result into a boolean without a
     * check throws NullPointerException.
     */
    public Boolean isDerivedPermissionsEnabled() {
        return m_derivedPermissionsEnabled;
    }

    /**
     * Parses the stored string on each call, and a null string short-circuits to null so
     * fromString is never handed null. Example: a stored null yields null, and any other value
     * yields whatever UserVisibility.fromString returns for it.
     */
    public UserVisibility getUserVisibility() {
        if (m_userVisibility == null) {
            return null;
        }

        return UserVisibility.fromString(m_userVisibility);
    }

    public boolean isRequestAccessEnabled() { return m_requestAccessEnabled; }

    /**
     * Returns a boxed copy of a primitive field, so unlike most other Boolean getters this never
     * yields null.
     */
    public Boolean isDataAlertsEnabled() { return m_dataAlertsEnabled; }

    public SiteCommentingSettingsViewModel getSiteCommentingSettings() {
        return m_siteCommentingSettings;
    }

    /**
     * Returns the deserialized value as given; null when the JSON omitted askDataMode.
     */
    public AskDataMode getAskDataMode() {
        return m_askDataMode;
    }

    public Boolean isMetricsContentTypeEnabled() {
        return m_metricsContentTypeEnabled;
    }

    public Boolean isWebZoneContentEnabled() {
        return m_webZoneContentEnabled;
    }

    public Boolean isNotifySiteAdminsOnThrottleEnabled() {
        return m_notifySiteAdminsOnThrottleEnabled;
    }

    /**
     * Primitive return: false whenever the JSON omitted runNowEnabled.
     */
    public boolean isRunNowEnabled() { return m_runNowEnabled; }

    public Boolean isCatalogObfuscationEnabled() {
        return m_catalogObfuscationEnabled;
    }

    public Boolean isFlowAutoSaveEnabled() {
        return m_flowAutoSaveEnabled;
    }

    /**
     * Boxes the primitive field, so the result is never null even though the return type allows
     * it.
     */
    public Boolean isEinsteinInFlowEnabled() {
        return m_einsteinInFlowEnabled;
    }

    /**
     * Returned exactly as received; nothing here relates it to isUseDefaultTimeZone.
     */
    public String getTimeZone() {
        return m_timeZone;
    }

    public boolean isUseDefaultTimeZone() {
        return m_useDefaultTimeZone;
    }

    public boolean isPublicCollectionsEnabled() {
        return m_publicCollectionsEnabled;
    }

    /**
     * Null when the JSON had no tagLimit, so callers must not unbox it blindly.
     */
    public Integer getTagLimit() { return m_tagLimit; }

    /**
     * The method name has no get or is prefix, so this annotation is what makes Jackson treat it
     * as the "canOwnerAccelerate" property when writing JSON.
     */
    @JsonProperty("canOwnerAccelerate")
    public Boolean canOwnerAccelerate() { return m_canOwnerAccelerate; }

    public Boolean isExplainDataEnabled() { return m_explainDataEnabled; }

    public Boolean isLinkedTaskSchedulingEnabled() { return m_linkedTaskSchedulingEnabled; }

    public Boolean isLinkedTaskRunNowEnabled() { return m_linkedTaskRunNowEnabled; }

    /**
     * Returns the nested object itself, not a copy, so that object's own mutability decides
     * whether callers can alter it.
     */
    public FlowOutputSubscriptionSettingsViewModel getFlowOutputSubscriptionSettings() {
        return m_flowOutputSubscriptionSettings;
    }

    public Boolean isDqwSubscriptionsEnabled() { return m_dqwSubscriptionsEnabled; }

    /**
     * Reads the field filled from the JSON key "flowParametersEnabled"; the is prefix exists only
     * in the Java names.
     */
    public Boolean isFlowParametersEnabled() { return m_isFlowParametersEnabled; }

    public Boolean isFlowParametersAnyTypeEnabled() { return m_isFlowParametersAnyTypeEnabled; }

    public WorkbookAccelerationSettingsViewModel getWorkbookAccelerationSettings() {
        return m_workbookAccelerationSettings;
    }

    /**
     * Like the other boxed getters, this returns null when the JSON omitted the value.
     */
    public Integer getAdminInsightsPublishFrequency() {
        return m_adminInsightsPublishFrequency;
    }
};
