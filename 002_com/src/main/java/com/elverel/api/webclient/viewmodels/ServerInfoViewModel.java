/*
 * Gathers server-wide settings, feature switches, numeric limits, identifiers and links into one
 * object that is filled by a single constructor call and then read through getters. Most getters
 * return a stored field unchanged. Five getters instead read through to a nested
 * BackgroundScheduleSettings object, so its flags show up as top-level properties of this model.
 * The Jackson annotation on the change-password getter shows the getters are what a JSON
 * serializer reads, and the constructor turns an empty password URL into null so that annotation
 * can drop the property. There are no setters, but fields without the final modifier can still be
 * assigned directly by classes in this package.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Strings;

import java.util.List;

public class ServerInfoViewModel {
	/**
	 * Fields declared without a modifier are package-private and not final, so classes in this
	 * package can reassign them after construction; only the fields marked private final below are
	 * fixed once the constructor finishes.
	 */
	String m_defaultSubscriptionsEmail;
    ServerVersionViewModel m_version;
    FeatureFlagsViewModel m_featureFlags;
    int m_metricAutoUpdateTimeDelayMS;
    String m_datasourceHelpUrl;
    boolean m_offlineHelpEnabled;
    boolean m_updateEmailAllowed;
    boolean m_updateDisplayNameAllowed;
    String m_changePasswordUrl;
    boolean m_oAuthGoogleEnabled;
    boolean m_oAuthSalesforceEnabled;
    String m_helpEdition;
    /**
     * Held as a long, unlike the int limits in this class, and passed through
     * getSessionIdleLimitSeconds as a long, so a caller that narrows it to int must handle values
     * beyond the int range.
     */
    long m_sessionIdleLimitSeconds;
    boolean m_rebuildingSearchIndex;
    boolean m_publishingSamples;
    String m_defaultDomain;
    boolean m_siteAdminSettingsEnabled;
    String m_logicalServerInstanceId;
	String m_supportHost;
	String m_supportPath;
	boolean m_siteCustomizationEnabled;
	boolean m_tabAdminServiceEnabled;
	int m_alertFailureCountThreshold;
	int m_alertLookBackDaysLimit;
    boolean m_oAuthQuickBooksEnabled;
    String m_analyticsEndpoint;
    boolean m_genericWDCAuthEnabled;
    /**
     * Holds the exact list reference the caller passed in; the constructor does not copy it, so
     * later changes to that list by the caller are visible through getOauthSettings, and a null
     * list is returned as null.
     */
    List<OAuthCredentialTypeInfoViewModel> m_oauthSettings;
    boolean m_embeddedCredentialsEnabled;
    boolean m_isBetaPod;
    int m_maxDescriptionLength;
    boolean m_recommendationsEnabled;
    boolean m_vizRecommendationsEnabled;
    boolean m_deleteCommentEnabled;
    boolean m_siteCapacityCheckEnabled;
    int m_sheetImageMaxAgeFloor;
    int m_sheetImageMaxAgeCeiling;
    int m_offlineInteractionSupportedPhase;
    ServerSiteCapacityInfoViewModel m_serverSiteCapacityInfo;
    boolean m_siteInviteBasicEmailEnabled;
    boolean m_adminViewsDisabled;
    boolean m_flowsOnServerEnabled;
    /**
     * Like the OAuth settings list, both flow allow lists keep the caller's reference, so they
     * share state with whoever built this model and may be null.
     */
    List<String> m_flowInputNodeAllowList;
    List<String> m_flowOutputNodeAllowList;
    boolean m_isFlowShowAllowedPathsEnabled;

    int m_flowFailureThresholdForRunPrevention;
    boolean m_siteInviteEmailCustomizationEnabled;
    boolean m_isExtractEncryptionEnabled;
    String m_podId;
    /**
     * Boxed Boolean rather than boolean, so it can hold null as a third state besides true and
     * false; the constructor stores whatever it receives, null included.
     */
    private final Boolean m_useAlternativeFederationEngine;
    private final boolean m_isPersonalSandboxEnabledOnServer;
    private final boolean m_isPersonalSandboxByDefaultEnabled;
    boolean m_catalogingOnServerEnabled;
    boolean m_isSMTPConfigured;
    String m_defaultNewSiteAskDataMode;
    boolean m_runNowOnServerEnabled;
    boolean m_newServerBackgrounderViewEnabled;
    boolean m_newSiteBackgrounderViewEnabled;
    String m_webstoreUrl;
    String m_tsmClusterId;
    String m_podUUID;
    boolean m_shareProductUsageDataEnabled;
    String m_renewSiteUrl;
    String m_contactSaleUrl;
    String m_manageMfaUrl;
    boolean m_nlpServiceEnabled;
    /**
     * Has no getter of its own; its five flags are read only through the delegating getters
     * further down, each of which dereferences this field and so throws NullPointerException if
     * the model was built with null here.
     */
    BackgroundScheduleSettings m_backgroundScheduleSettings;
    boolean m_sitePickerEnabled;
    boolean m_dashboardExtensionsEnabled;

    private final boolean m_linkedTasksSchedulingEnabled;
    private final boolean m_linkedTaskRunNowEnabled;
    private final boolean m_flowParametersEnabled;
    private final boolean m_flowParametersAnyTypeEnabled;
    boolean m_userNotificationsPlatformEnabled;

    /**
     * Settings related to background schedules.
     */
    public static final class BackgroundScheduleSettings {
        private final boolean m_displaySchedulesInClientTimezone;
        private final boolean m_displayScheduleDescriptionAsName;
        private final boolean m_notificationsEnabledForServer;
        private final boolean m_ignoreExtractTaskPriority;
        private final boolean m_timeBasedGovernanceEnabled;

        /**
         * Copies the five flags into final fields, so an instance cannot change after
         * construction; all parameters are boolean, so passing them in the wrong order compiles
         * and silently swaps flags.
         */
        public BackgroundScheduleSettings(boolean displaySchedulesInClientTimezone,
                boolean displayScheduleDescriptionAsName, boolean notificationsEnabledForServer,
                boolean ignoreExtractTaskPriority, boolean timeBasedGovernanceEnabled) {
            m_displaySchedulesInClientTimezone = displaySchedulesInClientTimezone;
            m_displayScheduleDescriptionAsName = displayScheduleDescriptionAsName;
            m_notificationsEnabledForServer = notificationsEnabledForServer;
            m_ignoreExtractTaskPriority = ignoreExtractTaskPriority;
            m_timeBasedGovernanceEnabled = timeBasedGovernanceEnabled;
        }

        /**
         * These getters are package-private, so code outside this package reaches the flags only
         * through the outer model's public delegating getters.
         */
        boolean getDisplaySchedulesInClientTimezone() { return m_displaySchedulesInClientTimezone; }
        boolean getDisplayScheduleDescriptionAsName() { return m_displayScheduleDescriptionAsName; }
        boolean getNotificationsEnabledForServer() { return m_notificationsEnabledForServer; }
        boolean getIgnoreExtractTaskPriority() { return m_ignoreExtractTaskPriority; }
        boolean getTimeBasedGovernanceEnabled() { return m_timeBasedGovernanceEnabled; }
    }

    /**
     * Parameter order does not follow field order: for example recommendationsEnabled comes before
     * alertFailureCountThreshold, and backgroundScheduleSettings sits between isBetaPod and
     * maxDescriptionLength. Callers must follow this list exactly, because many neighbouring
     * parameters share a type (boolean, int or String), so a swap compiles and misassigns values
     * without any error.
     */
    public ServerInfoViewModel(AuthViewModel auth,
                                String defaultSubscriptionsEmail,
                               ServerVersionViewModel serverVersion,
                               FeatureFlagsViewModel featureFlags,
                               int metricAutoUpdateTimeDelayMS,
                               String datasourceHelpUrl,
                               boolean offlineHelpEnabled,
                               boolean updateEmailAllowed,
                               boolean updateDisplayNameAllowed,
                               String changePasswordUrl,
                               boolean oAuthGoogleEnabled,
                               boolean oAuthSalesforceEnabled,
                               String helpEdition,
                               long sessionIdleLimitSeconds,
                               boolean rebuildingSearchIndex,
                               boolean publishingSamples,
                               String defaultDomain,
                               boolean siteAdminSettingsEnabled,
                               String logicalServerInstanceId,
                               String supportHost,
                               String supportPath,
                               boolean siteCustomizationEnabled,
                               boolean tabAdminServiceEnabled,
                               boolean recommendationsEnabled,
                               boolean vizRecommendationsEnabled,
                               int alertFailureCountThreshold,
                               int alertLookBackDaysLimit,
                               boolean oAuthQuickBooksEnabled,
                               String analyticsEndpoint,
                               boolean genericWDCAuthEnabled,
                               List<OAuthCredentialTypeInfoViewModel> oauthSettings,
                               boolean embeddedCredentialsEnabled,
                               boolean isBetaPod,
                               BackgroundScheduleSettings backgroundScheduleSettings,
                               int maxDescriptionLength,
                               boolean deleteCommentEnabled,
                               boolean siteCapacityCheckEnabled,
                               int sheetImageMaxAgeFloor,
                               int sheetImageMaxAgeCeiling,
                               int offlineInteractionSupportedPhase,
                               ServerSiteCapacityInfoViewModel serverSiteCapacityInfo,
                               boolean siteInviteBasicEmailEnabled,
                               boolean adminViewsDisabled,
                               boolean flowsOnServerEnabled,
                               boolean siteInviteEmailCustomizationEnabled,
                               List<String> flowInputNodeAllowList,
                               List<String> flowOutputNodeAllowList,
                               int flowFailureThresholdForRunPrevention,
                               boolean isExtractEncryptionEnabled,
                               String podId,
                               boolean flowsShowAllowedPathsEnabled,
                               Boolean useAlternativeFederationEngine,
                               boolean isPersonalSandboxEnabledOnServer,
                               boolean isPersonalSandboxByDefaultEnabled,
                               boolean catalogingOnServerEnabled,
                               boolean isSMTPConfigured,
                               String defaultNewSiteAskDataMode,
                               boolean runNowOnServerEnabled,
                               boolean newServerBackgrounderViewEnabled,
                               boolean newSiteBackgrounderViewEnabled,
                               String webstoreUrl,
                               String tsmClusterId,
                               String podUUID,
                               boolean shareProductUsageDataEnabled,
                               String renewSiteUrl,
                               String contactSaleUrl,
                               String manageMfaUrl,
                               boolean sitePickerEnabled,
                               boolean dashboardExtensionsEnabled,
                               boolean linkedTasksSchedulingEnabled,
                               boolean linkedTaskRunNowEnabled,
                               boolean flowParametersEnabled,
                               boolean flowParametersAnyTypeEnabled,
                               boolean userNotificationsPlatformEnabled,
                               boolean nlpServiceEnabled) {

    	// Assigns each argument as given with no null or range checks; changePasswordUrl is the
    	// only value normalised, so every other null, empty or out-of-range input reaches the
    	// getters unchanged.
    	m_defaultSubscriptionsEmail = defaultSubscriptionsEmail;
        m_version = serverVersion;
        m_featureFlags = featureFlags;
        m_metricAutoUpdateTimeDelayMS = metricAutoUpdateTimeDelayMS;
        m_datasourceHelpUrl = datasourceHelpUrl;
        m_offlineHelpEnabled = offlineHelpEnabled;
        m_updateEmailAllowed = updateEmailAllowed;
        m_updateDisplayNameAllowed = updateDisplayNameAllowed;
        m_helpEdition = helpEdition;
        m_sessionIdleLimitSeconds = sessionIdleLimitSeconds;
        m_rebuildingSearchIndex = rebuildingSearchIndex;
        m_publishingSamples = publishingSamples;
        m_siteAdminSettingsEnabled = siteAdminSettingsEnabled;
        m_logicalServerInstanceId = logicalServerInstanceId;
		m_supportHost = supportHost;
		m_supportPath = supportPath;
		m_alertFailureCountThreshold = alertFailureCountThreshold;
        m_alertLookBackDaysLimit = alertLookBackDaysLimit;
        m_analyticsEndpoint = analyticsEndpoint;

        // Guava's isNullOrEmpty treats both null and the empty string as missing, so an empty URL
        // becomes null while any non-empty value is kept as is; this lets the NON_NULL rule on
        // getChangePasswordUrl leave the property out instead of sending an empty string.
        m_changePasswordUrl = Strings.isNullOrEmpty(changePasswordUrl) ? null : changePasswordUrl;
        m_oAuthGoogleEnabled = oAuthGoogleEnabled;
        m_oAuthSalesforceEnabled = oAuthSalesforceEnabled;
        m_defaultDomain = defaultDomain;
        m_siteCustomizationEnabled = siteCustomizationEnabled;
        m_tabAdminServiceEnabled = tabAdminServiceEnabled;
        m_recommendationsEnabled = recommendationsEnabled;
        m_vizRecommendationsEnabled = vizRecommendationsEnabled;
        m_oAuthQuickBooksEnabled = oAuthQuickBooksEnabled;
        m_genericWDCAuthEnabled = genericWDCAuthEnabled;
        m_oauthSettings = oauthSettings;
        m_embeddedCredentialsEnabled = embeddedCredentialsEnabled;
        m_isBetaPod = isBetaPod;
        // Stored without a null check; the schedule-related getters need this to be non-null.
        m_backgroundScheduleSettings = backgroundScheduleSettings;
        m_maxDescriptionLength = maxDescriptionLength;
        m_deleteCommentEnabled = deleteCommentEnabled;
        m_siteCapacityCheckEnabled = siteCapacityCheckEnabled;
        m_sheetImageMaxAgeFloor = sheetImageMaxAgeFloor;
        m_sheetImageMaxAgeCeiling = sheetImageMaxAgeCeiling;
        m_offlineInteractionSupportedPhase = offlineInteractionSupportedPhase;
        m_serverSiteCapacityInfo = serverSiteCapacityInfo;
        m_siteInviteBasicEmailEnabled = siteInviteBasicEmailEnabled;
        m_adminViewsDisabled = adminViewsDisabled;
        m_flowsOnServerEnabled = flowsOnServerEnabled;
        m_flowInputNodeAllowList = flowInputNodeAllowList;
        m_flowOutputNodeAllowList = flowOutputNodeAllowList;
        m_isFlowShowAllowedPathsEnabled = flowsShowAllowedPathsEnabled;

        m_siteInviteEmailCustomizationEnabled = siteInviteEmailCustomizationEnabled;
        m_flowFailureThresholdForRunPrevention = flowFailureThresholdForRunPrevention;
        m_isExtractEncryptionEnabled = isExtractEncryptionEnabled;
        m_podId = podId;
        // May be null, since the parameter is a boxed Boolean and is stored without defaulting.
        m_useAlternativeFederationEngine = useAlternativeFederationEngine;
        m_isPersonalSandboxEnabledOnServer = isPersonalSandboxEnabledOnServer;
        m_isPersonalSandboxByDefaultEnabled = isPersonalSandboxByDefaultEnabled;
        m_catalogingOnServerEnabled = catalogingOnServerEnabled;
        m_isSMTPConfigured = isSMTPConfigured;
        m_defaultNewSiteAskDataMode = defaultNewSiteAskDataMode;
        m_runNowOnServerEnabled = runNowOnServerEnabled;
        m_newServerBackgrounderViewEnabled = newServerBackgrounderViewEnabled;
        m_newSiteBackgrounderViewEnabled = newSiteBackgrounderViewEnabled;
        m_webstoreUrl = webstoreUrl;
        m_tsmClusterId = tsmClusterId;
        m_podUUID = podUUID;
        m_shareProductUsageDataEnabled = shareProductUsageDataEnabled;
        m_renewSiteUrl = renewSiteUrl;
        m_contactSaleUrl = contactSaleUrl;
        m_manageMfaUrl = manageMfaUrl;
        m_sitePickerEnabled = sitePickerEnabled;
        m_dashboardExtensionsEnabled = dashboardExtensionsEnabled;
        m_linkedTasksSchedulingEnabled = linkedTasksSchedulingEnabled;
        m_linkedTaskRunNowEnabled = linkedTaskRunNowEnabled;
        m_flowParametersEnabled = flowParametersEnabled;
        m_flowParametersAnyTypeEnabled = flowParametersAnyTypeEnabled;
        m_userNotificationsPlatformEnabled = userNotificationsPlatformEnabled;
        m_nlpServiceEnabled = nlpServiceEnabled;
    }

    public String getDefaultSubscriptionsEmail() {
        return m_defaultSubscriptionsEmail;
    }

    public ServerVersionViewModel getVersion() {
        return m_version;
    }

    public FeatureFlagsViewModel getFeatureFlags() {
        return m_featureFlags;
    }

    public int getMetricAutoUpdateTimeDelayMS() {
        return m_metricAutoUpdateTimeDelayMS;
    }

    public String getDatasourceHelpUrl() {
        return m_datasourceHelpUrl;
    }

    public boolean isOfflineHelpEnabled() {
        return m_offlineHelpEnabled;
    }

    public boolean isUpdateEmailAllowed() {
        return m_updateEmailAllowed;
    }

    public boolean isUpdateDisplayNameAllowed() {
        return m_updateDisplayNameAllowed;
    }

    /**
     * With NON_NULL, Jackson leaves this property out of the output when the getter returns null,
     * which after the constructor's normalisation covers both a null and an empty URL passed in.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getChangePasswordUrl() {
        return m_changePasswordUrl;
    }

    public boolean isOAuthGoogleEnabled() {
        return m_oAuthGoogleEnabled;
    }

    public boolean isOAuthSalesforceEnabled() {
        return m_oAuthSalesforceEnabled;
    }

    public String getHelpEdition() {
        return m_helpEdition;
    }

    public long getSessionIdleLimitSeconds() {
        return m_sessionIdleLimitSeconds;
    }

    /**
     * Boolean getters in this class mix the get and is prefixes; Jackson accepts both for boolean
     * results, and the prefix it strips decides the resulting property name, so renaming a getter
     * renames its property.
     */
    public boolean getRebuildingSearchIndex() {
        return m_rebuildingSearchIndex;
    }

    public boolean getPublishingSamples() {
        return m_publishingSamples;
    }

    public String getDefaultDomain() {
        return m_defaultDomain;
    }
    public boolean getSiteAdminSettingsEnabled() {
        return m_siteAdminSettingsEnabled;
    }

    public String getLogicalServerInstanceId() {
        return m_logicalServerInstanceId;
    }

	public String getSupportHost() {
		return m_supportHost;
	}

	public String getSupportPath() {
		return m_supportPath;
	}

	public boolean isSiteCustomizationEnabled() {
		return m_siteCustomizationEnabled;
	}

	public boolean isTabAdminServiceEnabled() {
		return m_tabAdminServiceEnabled;
	}

	public boolean isRecommendationsEnabled() {
	    return m_recommendationsEnabled;
	}

	public boolean isVizRecommendationsEnabled() {
        return m_vizRecommendationsEnabled;
	}

	public int getAlertLookBackDaysLimit() {
        return m_alertLookBackDaysLimit;
    }

    public int getAlertFailureCountThreshold() {
        return m_alertFailureCountThreshold;
    }

    /**
     * Reads through to the nested schedule settings rather than a field of its own; it throws
     * NullPointerException when the model was built with null BackgroundScheduleSettings.
     */
    public boolean isDisplaySchedulesInClientTimezone() {
        return m_backgroundScheduleSettings.getDisplaySchedulesInClientTimezone();
    }

    /**
     * The public name uses the singular Notification while the nested getter it calls uses
     * Notifications; the name here, not the nested one, is what external callers and a serializer
     * see.
     */
    public boolean isNotificationEnabledForServer() {
        return m_backgroundScheduleSettings.getNotificationsEnabledForServer();
    }

    public boolean isOAuthQuickBooksEnabled() {
        return m_oAuthQuickBooksEnabled;
    }

    /**
     * Another read-through to the nested schedule settings, with the same non-null requirement as
     * the two getters above.
     */
    public boolean isDisplayScheduleDescriptionAsName() {
        return m_backgroundScheduleSettings.getDisplayScheduleDescriptionAsName();
    }

    public String getAnalyticsEndpoint() { return m_analyticsEndpoint; }

    public boolean isGenericWDCAuthEnabled() {return m_genericWDCAuthEnabled;}

    /**
     * Returns the stored list itself, not a copy, so a caller that modifies the returned list
     * changes what every later call on this model sees.
     */
    public List<OAuthCredentialTypeInfoViewModel> getOauthSettings() {
        return m_oauthSettings;
    }

    public boolean isEmbeddedCredentialsEnabled() {
        return m_embeddedCredentialsEnabled;
    }

    public boolean isBetaPod() {
        return m_isBetaPod;
    }

    /**
     * Uses a get prefix for a boolean, unlike the is-style delegates above, but likewise reads the
     * nested schedule settings and needs them non-null.
     */
    public boolean getIgnoreExtractTaskPriority(){
        return m_backgroundScheduleSettings.getIgnoreExtractTaskPriority();
    }

    public int getMaxDescriptionLength() {
        return m_maxDescriptionLength;
    }

    public boolean isDeleteCommentEnabled() {
        return m_deleteCommentEnabled;
    }

    public boolean isSiteCapacityCheckEnabled() {return m_siteCapacityCheckEnabled;}

    public int getSheetImageMaxAgeFloor() {
        return m_sheetImageMaxAgeFloor;
    }

    public int getSheetImageMaxAgeCeiling() {
        return m_sheetImageMaxAgeCeiling;
    }

    public int getOfflineInteractionSupportedPhase() { return m_offlineInteractionSupportedPhase; }
    public ServerSiteCapacityInfoViewModel getServerSiteCapacityInfo(){return m_serverSiteCapacityInfo;}

    public boolean isSiteInviteBasicEmailEnabled() {
      return m_siteInviteBasicEmailEnabled;
    }

    public boolean isAdminViewsDisabled() {
        return m_adminViewsDisabled;
    }

    public boolean isFlowsOnServerEnabled() {
        return m_flowsOnServerEnabled;
    }

    /**
     * Returns the caller-supplied list directly; the same sharing applies to
     * getFlowOutputNodeAllowList below.
     */
    public List<String> getFlowInputNodeAllowList() {
        return m_flowInputNodeAllowList;
    }

    public List<String> getFlowOutputNodeAllowList() {
        return m_flowOutputNodeAllowList;
    }

    public boolean isFlowShowAllowedPathsEnabled() {
        return m_isFlowShowAllowedPathsEnabled;
    }

    public int getFlowFailureThresholdForRunPrevention() {
        return m_flowFailureThresholdForRunPrevention;
    }

    public boolean isSiteInviteEmailCustomizationEnabled() {
        return m_siteInviteEmailCustomizationEnabled;
    }

    public boolean isExtractEncryptionEnabled() {
        return m_isExtractEncryptionEnabled;
    }

    /**
     * Returns the same field as isExtractEncryptionEnabled, so both getters always report the same
     * value for one instance.
     */
    public boolean isExtractEncryptionFeatureSupported() {
        return m_isExtractEncryptionEnabled;
    }

    public String getPodId() {
        return m_podId;
    }

    /**
     * Can return null as well as true or false, because the field is a boxed Boolean taken
     * unchanged from the constructor; callers that unbox it into a boolean throw
     * NullPointerException on null.
     */
    public Boolean getUseAlternativeFederationEngine() {
        return m_useAlternativeFederationEngine;
    }

    public boolean isPersonalSandboxEnabledOnServer() {
        return m_isPersonalSandboxEnabledOnServer;
    }

    public boolean isPersonalSandboxByDefaultEnabled() { return m_isPersonalSandboxByDefaultEnabled; }

    public boolean isCatalogingOnServerEnabled() {
        return m_catalogingOnServerEnabled;
    }

    public boolean isSMTPConfigured() {
        return m_isSMTPConfigured;
    }

    public String getDefaultNewSiteAskDataMode() {
        return m_defaultNewSiteAskDataMode;
    }

    public boolean isRunNowOnServerEnabled() { return m_runNowOnServerEnabled; }

    /**
     * The last of the five read-through getters; like the others it fails with
     * NullPointerException if the nested schedule settings are null.
     */
    public boolean getTimeBasedGovernanceEnabled() {
        return m_backgroundScheduleSettings.getTimeBasedGovernanceEnabled();
    }

    public boolean isNewServerBackgrounderViewEnabled() { return m_newServerBackgrounderViewEnabled; }

    public boolean isNewSiteBackgrounderViewEnabled() { return m_newSiteBackgrounderViewEnabled; }

    public boolean isPopularViewsEnabled() {return false;}

    public String getWebstoreUrl() {
        return m_webstoreUrl;
    }
    public String getTsmClusterId() {return m_tsmClusterId;}
    public String getPodUUID() {return m_podUUID;}

    public boolean getShareProductUsageDataEnabled() {return m_shareProductUsageDataEnabled;}

    public String getRenewSiteUrl() {
        return m_renewSiteUrl;
    }
    public String getManageMfaUrl() {
        return m_manageMfaUrl;
    }

    public String getContactSaleUrl() {
        return m_contactSaleUrl;
    }

    public boolean getSitePickerEnabled() { return  m_sitePickerEnabled; }

    public boolean isDashboardExtensionsEnabled() { return m_dashboardExtensionsEnabled; }

    public boolean isLinkedTasksSchedulingEnabled() { return m_linkedTasksSchedulingEnabled; }
    public boolean isLinkedTaskRunNowEnabled() { return m_linkedTaskRunNowEnabled; }

    public boolean isFlowParametersEnabled() { return m_flowParametersEnabled; }

    public boolean isFlowParametersAnyTypeEnabled() { return m_flowParametersAnyTypeEnabled; }

    public boolean isUserNotificationsPlatformEnabled() { return m_userNotificationsPlatformEnabled; }

    public boolean isNlpServiceEnabled() { return m_nlpServiceEnabled; }
}
