/*
 * Carries site settings from a caller into the site services, where each field holds either a
 * value to apply or null to leave the current setting alone. Three constructors fill different
 * subsets. The two-flag one sets only the primitive flags and the boxed refresh-token value. The
 * long one fills every nullable field. The shorter one fills the fields a site administrator may
 * change and leaves the rest null. Getters return fields as stored, five setters adjust values
 * after construction, and three derived getters read through the flow output subscription settings
 * object.
 */
package com.elverel.domain.site;

import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;

/**
 * The DTO object to hold site parameters that can be accessed by site admins.
 */
public class SiteAdminSiteParams {
  /**
   * Primitive, so its getter never yields null; only the two-flag constructor can make it true,
   * and the other two constructors fix it at false.
   */
  private final boolean m_isLiveDBConnectionsWhitelistEnabled;
  /**
   * Also primitive and set by every constructor; isRefreshTokenEnabled returns the boxed
   * m_refreshTokenEnabled instead of this field.
   */
  private final boolean m_isRefreshTokenEnabled;

  // The settings below are null unless a constructor gives them.
  private Boolean m_refreshTokenEnabled;
  /**
   * The site-admin constructor leaves these fields null because they are not among its parameters:
   * m_notificationEnabled, both viz recommendation flags, add-support-user, remote querying, sheet
   * image, site invite email, mobile biometrics, extract encryption mode, start page URI,
   * alternative federation, custom schedule subscription, notify-on-throttle, public collections
   * and m_refreshTokenEnabled. Only the long constructor fills them.
   */
  private Boolean m_notificationEnabled;
  private Boolean m_vizRecommendationsEnabled;
  private Boolean m_vizRecUsernameVisibilityEnabled;
  private Boolean m_addSupportUserEnabled;
  private Boolean m_remoteQueryingEnabled;
  private Boolean m_sheetImageEnabled;
  private Boolean m_siteInviteEmailEnabled;
  private Boolean m_mobileBiometricsEnabled;
  /**
   * Null unless the long constructor supplied it; the site-admin constructor has no parameter for
   * it.
   */
  private ExtractEncryptionMode m_extractEncryptionMode;
  private String m_siteStartPageUri;
  private Boolean m_personalSpaceEnabled;
  private Boolean m_namedSharingEnabled;
  private Boolean m_alternativeFederationEnabled;
  /**
   * Boxed Long, so null means the quota was not given, while a value such as 0 is a real quota to
   * apply.
   */
  private Long m_personalSpaceStorageQuota;
  private Boolean m_derivedPermissionsEnabled;
  /**
   * Filled by both the long and the site-admin constructor; null when the two-flag constructor is
   * used.
   */
  private UserVisibility m_userVisibility;
  private Boolean m_requestAccessEnabled;
  private Boolean m_subscriptionsEnabled;
  private Boolean m_subscribeOthersEnabled;
  private Boolean m_allowSubscriptionAttachments;
  private Boolean m_customScheduleSubscriptionForSiteEnabled;
  private Boolean m_dataAlertsEnabled;
  private Boolean m_commentingEnabled;
  private Boolean m_commentingMentionsEnabled;
  private AskDataMode m_askDataMode;
  private Boolean m_webExtractionEnabled;
  private Boolean m_runNowEnabled;
  private Boolean m_metricsContentTypeEnabled;
  private Boolean m_webZoneContentEnabled;
  private Boolean m_notifySiteAdminsOnThrottleEnabled;
  private Boolean m_catalogObfuscationEnabled;
  private Boolean m_flowAutoSaveEnabled;
  private Boolean m_einsteinInFlowEnabled;
  /**
   * Set by the long and site-admin constructors alike; null on the two-flag path.
   */
  private TimeZoneSetting m_timeZoneSetting;
  private Boolean m_publicCollectionsEnabled;
  /**
   * Boxed so that null can mean "keep the current tag limit" rather than a limit of 0.
   */
  private Integer m_tagLimit;
  private SiteMaterializedViewsMode m_materializedViewsMode;
  private Boolean m_explainDataEnabled;
  private Boolean m_linkedTaskSchedulingEnabled;
  private Boolean m_linkedTaskRunNowEnabled;
  /**
   * The three isFlowOutputSubscriptions getters read through this object and yield null when it is
   * null.
   */
  private FlowOutputSubscriptionSettings m_flowOutputSubscriptionSettings;
  private Boolean m_dqwSubscriptionsEnabled;
  private Boolean m_flowParametersEnabled;
  private Boolean m_flowParametersAnyTypeEnabled;
  /**
   * Boxed Integer; null leaves the frequency as it is.
   */
  private Integer m_adminInsightsPublishFrequency;

  /**
   * The constructor accessible by site admins
   *
   * @param isLiveDBConnectionsWhitelistEnabled if Live DB connections to only white-listed machines is enabled.
   * @param isRefreshTokenEnabled if client integrations can create refresh tokens with site admins permission.
   */
  public SiteAdminSiteParams(boolean isLiveDBConnectionsWhitelistEnabled, boolean isRefreshTokenEnabled) {
    // Only the two primitive flags and m_refreshTokenEnabled are set here, so every other nullable
    // getter on such an instance returns null.
    m_isLiveDBConnectionsWhitelistEnabled = isLiveDBConnectionsWhitelistEnabled;
    m_isRefreshTokenEnabled = isRefreshTokenEnabled;
    // The same argument also goes into the boxed field, so isRefreshTokenEnabled returns it and
    // never null on this path. For example, passing (false, true) makes isRefreshTokenEnabled()
    // return TRUE.
    m_refreshTokenEnabled = isRefreshTokenEnabled;
  }

  /**
   * All the settings of a site that a server administrator may change. A null value leaves the setting as it is.
   */
  @SuppressWarnings("checkstyle:ParameterNumber")
  public SiteAdminSiteParams(Boolean refreshTokenEnabled,
                             Boolean notificationEnabled,
                             Boolean vizRecommendationsEnabled,
                             Boolean vizRecUsernameVisibilityEnabled,
                             Boolean addSupportUserEnabled,
                             Boolean remoteQueryingEnabled,
                             Boolean sheetImageEnabled,
                             Boolean siteInviteEmailEnabled,
                             Boolean mobileBiometricsEnabled,
                             ExtractEncryptionMode extractEncryptionMode,
                             String siteStartPageUri,
                             Boolean personalSpaceEnabled,
                             Boolean namedSharingEnabled,
                             Boolean alternativeFederationEnabled,
                             Long personalSpaceStorageQuota,
                             Boolean derivedPermissionsEnabled,
                             UserVisibility userVisibility,
                             Boolean requestAccessEnabled,
                             Boolean subscriptionsEnabled,
                             Boolean subscribeOthersEnabled,
                             Boolean allowSubscriptionAttachments,
                             Boolean customScheduleSubscriptionForSiteEnabled,
                             Boolean dataAlertsEnabled,
                             Boolean commentingEnabled,
                             Boolean commentingMentionsEnabled,
                             AskDataMode askDataMode,
                             Boolean webExtractionEnabled,
                             Boolean runNowEnabled,
                             Boolean metricsContentTypeEnabled,
                             Boolean webZoneContentEnabled,
                             Boolean notifySiteAdminsOnThrottleEnabled,
                             Boolean catalogObfuscationEnabled,
                             Boolean flowAutoSaveEnabled,
                             Boolean einsteinInFlowEnabled,
                             TimeZoneSetting timeZoneSetting,
                             Boolean publicCollectionsEnabled,
                             Integer tagLimit,
                             SiteMaterializedViewsMode materializedViewsMode,
                             Boolean explainDataEnabled,
                             Boolean linkedTaskSchedulingEnabled,
                             Boolean linkedTaskRunNowEnabled,
                             FlowOutputSubscriptionSettings flowOutputSubscriptionSettings,
                             Boolean dqwSubscriptionsEnabled,
                             Boolean flowParametersEnabled,
                             Boolean flowParametersAnyTypeEnabled,
                             Integer adminInsightsPublishFrequency) {
    // This constructor has no parameters for the two primitive flags, so they are fixed at false;
    // isLiveDBConnectionsWhitelistEnabled on such an instance always returns false.
    m_isLiveDBConnectionsWhitelistEnabled = false;
    m_isRefreshTokenEnabled = false;
    // From here each argument is stored as given, nulls included, so a caller builds a partial
    // update by passing null for every setting it does not want to touch.
    m_refreshTokenEnabled = refreshTokenEnabled;
    m_notificationEnabled = notificationEnabled;
    m_vizRecommendationsEnabled = vizRecommendationsEnabled;
    m_vizRecUsernameVisibilityEnabled = vizRecUsernameVisibilityEnabled;
    m_addSupportUserEnabled = addSupportUserEnabled;
    m_remoteQueryingEnabled = remoteQueryingEnabled;
    m_sheetImageEnabled = sheetImageEnabled;
    m_siteInviteEmailEnabled = siteInviteEmailEnabled;
    m_mobileBiometricsEnabled = mobileBiometricsEnabled;
    m_extractEncryptionMode = extractEncryptionMode;
    m_siteStartPageUri = siteStartPageUri;
    m_personalSpaceEnabled = personalSpaceEnabled;
    m_namedSharingEnabled = namedSharingEnabled;
    m_alternativeFederationEnabled = alternativeFederationEnabled;
    m_personalSpaceStorageQuota = personalSpaceStorageQuota;
    m_derivedPermissionsEnabled = derivedPermissionsEnabled;
    m_userVisibility = userVisibility;
    m_requestAccessEnabled = requestAccessEnabled;
    m_subscriptionsEnabled = subscriptionsEnabled;
    m_subscribeOthersEnabled = subscribeOthersEnabled;
    m_allowSubscriptionAttachments = allowSubscriptionAttachments;
    m_customScheduleSubscriptionForSiteEnabled = customScheduleSubscriptionForSiteEnabled;
    m_dataAlertsEnabled = dataAlertsEnabled;
    m_commentingEnabled = commentingEnabled;
    m_commentingMentionsEnabled = commentingMentionsEnabled;
    m_askDataMode = askDataMode;
    m_webExtractionEnabled = webExtractionEnabled;
    m_runNowEnabled = runNowEnabled;
    m_metricsContentTypeEnabled = metricsContentTypeEnabled;
    m_webZoneContentEnabled = webZoneContentEnabled;
    m_notifySiteAdminsOnThrottleEnabled = notifySiteAdminsOnThrottleEnabled;
    m_catalogObfuscationEnabled = catalogObfuscationEnabled;
    m_flowAutoSaveEnabled = flowAutoSaveEnabled;
    m_einsteinInFlowEnabled = einsteinInFlowEnabled;
    m_timeZoneSetting = timeZoneSetting;
    m_publicCollectionsEnabled = publicCollectionsEnabled;
    m_tagLimit = tagLimit;
    m_materializedViewsMode = materializedViewsMode;
    m_explainDataEnabled = explainDataEnabled;
    m_linkedTaskSchedulingEnabled = linkedTaskSchedulingEnabled;
    m_linkedTaskRunNowEnabled = linkedTaskRunNowEnabled;
    m_flowOutputSubscriptionSettings = flowOutputSubscriptionSettings;
    m_dqwSubscriptionsEnabled = dqwSubscriptionsEnabled;
    m_flowParametersEnabled = flowParametersEnabled;
    m_flowParametersAnyTypeEnabled = flowParametersAnyTypeEnabled;
    m_adminInsightsPublishFrequency = adminInsightsPublishFrequency;
  }

  /**
   * The settings of a site that its site administrators may change. A null value leaves the setting as it is.
   */
  @SuppressWarnings("checkstyle:ParameterNumber")
  public SiteAdminSiteParams(Boolean subscriptionsEnabled,
                             Boolean subscribeOthersEnabled,
                             Boolean allowSubscriptionAttachments,
                             Boolean dataAlertsEnabled,
                             Boolean commentingEnabled,
                             Boolean commentingMentionsEnabled,
                             Boolean webExtractionEnabled,
                             AskDataMode askDataMode,
                             Boolean runNowEnabled,
                             UserVisibility userVisibility,
                             Boolean requestAccessEnabled,
                             Boolean namedSharingEnabled,
                             Boolean derivedPermissionsEnabled,
                             Boolean metricsContentTypeEnabled,
                             Boolean webZoneContentEnabled,
                             Boolean catalogObfuscationEnabled,
                             Boolean flowAutoSaveEnabled,
                             Boolean einsteinInFlowEnabled,
                             TimeZoneSetting timeZoneSetting,
                             Integer tagLimit,
                             Boolean personalSpaceEnabled,
                             Long personalSpaceStorageQuota,
                             Boolean explainDataEnabled,
                             Boolean linkedTaskSchedulingEnabled,
                             Boolean linkedTaskRunNowEnabled,
                             FlowOutputSubscriptionSettings flowOutputSubscriptionSettings,
                             SiteMaterializedViewsMode materializedViewsMode,
                             Boolean dqwSubscriptionsEnabled,
                             Boolean flowParametersEnabled,
                             Boolean flowParametersAnyTypeEnabled,
                             Integer adminInsightsPublishFrequency) {
    // Fixed at false, as in the long constructor.
    m_isLiveDBConnectionsWhitelistEnabled = false;
    m_isRefreshTokenEnabled = false;
    // Parameter order differs from the long constructor (askDataMode follows webExtractionEnabled,
    // and materializedViewsMode comes after flowOutputSubscriptionSettings). Several neighbouring
    // parameters share the type Boolean, so a positional mistake still compiles and sets the wrong
    // setting.
    m_subscriptionsEnabled = subscriptionsEnabled;
    m_subscribeOthersEnabled = subscribeOthersEnabled;
    m_allowSubscriptionAttachments = allowSubscriptionAttachments;
    m_dataAlertsEnabled = dataAlertsEnabled;
    m_commentingEnabled = commentingEnabled;
    m_commentingMentionsEnabled = commentingMentionsEnabled;
    m_webExtractionEnabled = webExtractionEnabled;
    m_askDataMode = askDataMode;
    m_runNowEnabled = runNowEnabled;
    m_userVisibility = userVisibility;
    m_requestAccessEnabled = requestAccessEnabled;
    m_namedSharingEnabled = namedSharingEnabled;
    m_derivedPermissionsEnabled = derivedPermissionsEnabled;
    m_metricsContentTypeEnabled = metricsContentTypeEnabled;
    m_webZoneContentEnabled = webZoneContentEnabled;
    m_catalogObfuscationEnabled = catalogObfuscationEnabled;
    m_flowAutoSaveEnabled = flowAutoSaveEnabled;
    m_einsteinInFlowEnabled = einsteinInFlowEnabled;
    m_timeZoneSetting = timeZoneSetting;
    m_tagLimit = tagLimit;
    m_personalSpaceEnabled = personalSpaceEnabled;
    m_personalSpaceStorageQuota = personalSpaceStorageQuota;
    m_explainDataEnabled = explainDataEnabled;
    m_linkedTaskSchedulingEnabled = linkedTaskSchedulingEnabled;
    m_linkedTaskRunNowEnabled = linkedTaskRunNowEnabled;
    m_flowOutputSubscriptionSettings = flowOutputSubscriptionSettings;
    m_materializedViewsMode = materializedViewsMode;
    m_dqwSubscriptionsEnabled = dqwSubscriptionsEnabled;
    m_flowParametersEnabled = flowParametersEnabled;
    m_flowParametersAnyTypeEnabled = flowParametersAnyTypeEnabled;
    // The long-constructor-only fields listed above keep their default null, since this
    // constructor never assigns them.
    m_adminInsightsPublishFrequency = adminInsightsPublishFrequency;
  }

  public Boolean isLiveDBConnectionsWhitelistEnabled() {
    // Autoboxes the primitive, so unlike the other Boolean getters this never returns null.
    return m_isLiveDBConnectionsWhitelistEnabled;
  }

  public Boolean isRefreshTokenEnabled() {
    // Null when the site-admin constructor was used; otherwise the refreshTokenEnabled or
    // isRefreshTokenEnabled argument.
    return m_refreshTokenEnabled;
  }

  public Boolean isNotificationEnabled() {
    return m_notificationEnabled;
  }

  public Boolean isVizRecommendationsEnabled() {
    return m_vizRecommendationsEnabled;
  }

  public Boolean isVizRecUsernameVisibilityEnabled() {
    return m_vizRecUsernameVisibilityEnabled;
  }

  public Boolean isAddSupportUserEnabled() {
    // Null unless the long constructor supplied it.
    return m_addSupportUserEnabled;
  }

  public Boolean isRemoteQueryingEnabled() {
    return m_remoteQueryingEnabled;
  }

  public Boolean isSheetImageEnabled() {
    return m_sheetImageEnabled;
  }

  public Boolean isSiteInviteEmailEnabled() {
    return m_siteInviteEmailEnabled;
  }

  public Boolean isMobileBiometricsEnabled() {
    return m_mobileBiometricsEnabled;
  }

  public ExtractEncryptionMode getExtractEncryptionMode() {
    // Null unless the long constructor supplied it.
    return m_extractEncryptionMode;
  }

  public String getSiteStartPageUri() {
    // Null unless the long constructor supplied it.
    return m_siteStartPageUri;
  }

  public Boolean isPersonalSpaceEnabled() {
    return m_personalSpaceEnabled;
  }

  public Boolean isNamedSharingEnabled() {
    return m_namedSharingEnabled;
  }

  /**
   * Uses a get prefix unlike its neighbours; returns null unless the long constructor supplied it.
   */
  public Boolean getAlternativeFederationEnabled() {
    return m_alternativeFederationEnabled;
  }

  public Long getPersonalSpaceStorageQuota() {
    return m_personalSpaceStorageQuota;
  }

  public Boolean isDerivedPermissionsEnabled() {
    return m_derivedPermissionsEnabled;
  }

  public UserVisibility getUserVisibility() {
    return m_userVisibility;
  }

  public Boolean isRequestAccessEnabled() {
    return m_requestAccessEnabled;
  }

  public Boolean isSubscriptionsEnabled() {
    // Can be replaced after construction by setSubscriptionsEnabled.
    return m_subscriptionsEnabled;
  }

  public Boolean isSubscribeOthersEnabled() {
    return m_subscribeOthersEnabled;
  }

  public Boolean allowSubscriptionAttachments() {
    // Has no is or get prefix; the value can be replaced after construction by
    // setAllowSubscriptionAttachments.
    return m_allowSubscriptionAttachments;
  }

  public Boolean isCustomScheduleSubscriptionForSiteEnabled() {
    // Only the long constructor assigns this field; on the other two paths it is null.
    return m_customScheduleSubscriptionForSiteEnabled;
  }

  public Boolean isDataAlertsEnabled() {
    // Can be replaced after construction by setDataAlertsEnabled.
    return m_dataAlertsEnabled;
  }

  public Boolean isCommentingEnabled() {
    return m_commentingEnabled;
  }

  public Boolean isCommentingMentionsEnabled() {
    return m_commentingMentionsEnabled;
  }

  public AskDataMode getAskDataMode() {
    return m_askDataMode;
  }

  public Boolean isWebExtractionEnabled() {
    return m_webExtractionEnabled;
  }

  public Boolean isRunNowEnabled() {
    return m_runNowEnabled;
  }

  public Boolean isMetricsContentTypeEnabled() {
    return m_metricsContentTypeEnabled;
  }

  public Boolean isWebZoneContentEnabled() {
    return m_webZoneContentEnabled;
  }

  public Boolean isNotifySiteAdminsOnThrottleEnabled() {
    // Only the long constructor assigns this field.
    return m_notifySiteAdminsOnThrottleEnabled;
  }

  public Boolean isCatalogObfuscationEnabled() {
    return m_catalogObfuscationEnabled;
  }

  public Boolean isFlowAutoSaveEnabled() {
    return m_flowAutoSaveEnabled;
  }

  public Boolean isEinsteinInFlowEnabled() {
    return m_einsteinInFlowEnabled;
  }

  public TimeZoneSetting getTimeZoneSetting() {
    return m_timeZoneSetting;
  }

  public Boolean isPublicCollectionsEnabled() {
    // Only the long constructor assigns this field.
    return m_publicCollectionsEnabled;
  }

  public Integer getTagLimit() {
    return m_tagLimit;
  }

  public SiteMaterializedViewsMode getMaterializedViewsMode() {
    return m_materializedViewsMode;
  }

  public Boolean isExplainDataEnabled() {
    return m_explainDataEnabled;
  }

  public Boolean isLinkedTaskSchedulingEnabled() {
    return m_linkedTaskSchedulingEnabled;
  }

  public Boolean isLinkedTaskRunNowEnabled() {
    return m_linkedTaskRunNowEnabled;
  }

  public FlowOutputSubscriptionSettings getFlowOutputSubscriptionSettings() {
    // Returns the settings object itself; the three derived getters below read individual flags
    // from it.
    return m_flowOutputSubscriptionSettings;
  }

  public Boolean isDqwSubscriptionsEnabled() {
    return m_dqwSubscriptionsEnabled;
  }

  public Boolean isFlowParametersEnabled() {
    return m_flowParametersEnabled;
  }

  public Boolean isFlowParametersAnyTypeEnabled() {
    return m_flowParametersAnyTypeEnabled;
  }

  public Integer getAdminInsightsPublishFrequency() {
    return m_adminInsightsPublishFrequency;
  }

  public void setSubscriptionsEnabled(Boolean subscriptionsEnabled) {
    // Mutates the instance after construction; passing null turns the setting back into "not
    // given".
    m_subscriptionsEnabled = subscriptionsEnabled;
  }

  public void setSubscribeOthersEnabled(Boolean subscribeOthersEnabled) {
    m_subscribeOthersEnabled = subscribeOthersEnabled;
  }

  public void setAllowSubscriptionAttachments(Boolean allowSubscriptionAttachments) {
    m_allowSubscriptionAttachments = allowSubscriptionAttachments;
  }

  public void setDataAlertsEnabled(Boolean dataAlertsEnabled) {
    m_dataAlertsEnabled = dataAlertsEnabled;
  }

  public void setIsDerivedPermissionEnabled(Boolean derivedPermissionsEnabled) {
    // Writes the field that isDerivedPermissionsEnabled returns; null clears it back to "not
    // given".
    m_derivedPermissionsEnabled = derivedPermissionsEnabled;
  }

  /**
   * Whether flow output subscriptions are on; null when the flow output settings are not given.
   */
  public Boolean isFlowOutputSubscriptionsEnabled() {
    // The null check keeps these getters from calling into a missing settings object. With the
    // settings null the result is null, and otherwise the call is passed to the settings object,
    // so the result is that object's answer.
    return m_flowOutputSubscriptionSettings == null ? null
        : m_flowOutputSubscriptionSettings.isFlowOutputSubscriptionsEnabled();
  }

  public Boolean isFlowOutputSubscriptionsDataInEmailBodyEnabled() {
    // Same null rule as isFlowOutputSubscriptionsEnabled: null when no settings object was given.
    return m_flowOutputSubscriptionSettings == null ? null
        : m_flowOutputSubscriptionSettings.isFlowOutputSubscriptionsDataInEmailBodyEnabled();
  }

  public Boolean isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled() {
    // Same null rule: null without a settings object, otherwise that object's value.
    return m_flowOutputSubscriptionSettings == null ? null
        : m_flowOutputSubscriptionSettings.isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled();
  }

}
