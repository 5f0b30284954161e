/*
 * Carries a site's settings as an immutable JSON-bound object. Jackson builds it through the
 * annotated constructor, which copies each property into a final field, and the getters hand those
 * values back unchanged. The one value not stored as given is the user quota mode, which the
 * constructor rewrites through UserQuotaMode before keeping it. Unknown JSON properties are
 * ignored rather than rejected, so extra fields sent by a client do not break binding. Settings
 * declared with boxed types can be null when their property is absent, while primitive booleans
 * cannot.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.domain.site.UserQuotaMode;

/**
 * View model for site settings
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class SiteSettingsViewModel
{
	/**
	 * Bound from the JSON property "urlName", although the constructor parameter that feeds it is
	 * named urlNamespace; the getter exposes it again as urlName.
	 */
	private final String m_urlName;
	private final String m_name;
	private final boolean m_storageQuotaEnabled;
	/**
	 * Boxed so that an absent byte quota stays null instead of becoming zero, which keeps "no
	 * value" apart from a quota of 0 bytes.
	 */
	private final Long m_storageQuotaBytes;
	private final boolean m_siteAdminsCanAddUsers;
	/**
	 * Holds the string form of a UserQuotaMode, not the raw text received, because the constructor
	 * converts it; null when no mode was sent.
	 */
	private final String m_userQuotaMode;
	private final Integer m_userQuota;
	
	/**
	 * Per-tier capacities are boxed Integers, so each can be null independently of the others when
	 * its property is missing.
	 */
	private final Integer m_tierViewerCapacity;
	private final Integer m_tierExplorerCapacity;
	private final Integer m_tierCreatorCapacity;
	
	
	/**
	 * Primitive flags: when their JSON property is missing, Jackson's default supplies false for a
	 * primitive creator parameter, so these fields cannot tell "off" from "not sent".
	 */
	private final boolean m_metricsEnabled;
	private final boolean m_cacheWarmupEnabled;
	private final boolean m_authoringEnabled;
	private final boolean m_webEditingEnabled;
	private final boolean m_versionHistoryEnabled;
	private final boolean m_contentVersionLimitEnabled;
	private final boolean m_guestAccessEnabled;
	/**
	 * Boxed, and unlike its neighbours named with an "is" prefix; the constructor fills it from
	 * the JSON property "schedulingFlowsEnabled".
	 */
	private final Boolean m_isSchedulingFlowsEnabled;
	private final boolean m_customSubscriptionEmailEnabled;
	private final String m_customSubscriptionEmail;
	private final boolean m_customSubscriptionFooterEnabled;
	private final String m_customSubscriptionFooter;
	/**
	 * Stored independently of m_contentVersionLimitEnabled; the constructor does not require a
	 * limit when the flag is true, nor its absence when the flag is false.
	 */
	private final Integer m_contentVersionLimit;
	/**
	 * These Boolean and Integer settings stay null when not supplied, so callers must treat null
	 * as a third state besides true and false.
	 */
	private final Boolean m_catalogingOnSiteEnabled;
	private final Boolean m_runNowEnabled;
	private final boolean m_selfServiceScheduleForRefreshEnabled;
	private final Boolean m_autoSuspendRefreshEnabled;
	private final Integer m_autoSuspendRefreshInactivityWindow;
	private final Boolean m_flowsOnSiteEnabled;

	@JsonCreator
	public SiteSettingsViewModel(@JsonProperty("urlName") final String urlNamespace,
								 @JsonProperty("name") final String name,
								 @JsonProperty("storageQuotaEnabled") final boolean storageQuotaEnabled,
								 @JsonProperty("storageQuotaBytes") final Long storageQuotaBytes,
								 @JsonProperty("siteAdminsCanAddUsers") final boolean siteAdminsCanAddUsers,
								 @JsonProperty("userQuota") final Integer userQuota,
								 @JsonProperty("userQuotaMode") final String userQuotaMode,
								 @JsonProperty("tierViewerCapacity") final Integer tierViewerCapacity,
								 @JsonProperty("tierExplorerCapacity") final Integer tierExplorerCapacity,
								 @JsonProperty("tierCreatorCapacity") final Integer tierCreatorCapacity,
								 @JsonProperty("metricsEnabled") final boolean metricsEnabled,
								 @JsonProperty("cacheWarmupEnabled") final boolean cacheWarmupEnabled,
								 @JsonProperty("authoringEnabled") final boolean authoringEnabled,
								 @JsonProperty("webEditingEnabled") final boolean webEditingEnabled,
								 @JsonProperty("versionHistoryEnabled") final boolean versionHistoryEnabled,
								 @JsonProperty("contentVersionLimitEnabled") final boolean contentVersionLimitEnabled,
								 @JsonProperty("contentVersionLimit") final Integer contentVersionLimit,
								 @JsonProperty("guestAccessEnabled") final boolean guestAccessEnabled,
								 @JsonProperty("customSubscriptionEmailEnabled") final boolean customSubscriptionEmailEnabled,
								 @JsonProperty("customSubscriptionEmail") final String customSubscriptionEmail,
								 @JsonProperty("customSubscriptionFooterEnabled") final boolean customSubscriptionFooterEnabled,
								 @JsonProperty("customSubscriptionFooter") final String customSubscriptionFooter,
								 @JsonProperty("schedulingFlowsEnabled") final Boolean schedulingFlowsEnabled,
								 @JsonProperty("catalogingOnSiteEnabled") final Boolean catalogingOnSiteEnabled,
								 @JsonProperty("runNowEnabled") final Boolean runNowEnabled,
								 @JsonProperty("selfServiceScheduleForRefreshEnabled") final boolean selfServiceScheduleForRefreshEnabled,
								 @JsonProperty("autoSuspendRefreshEnabled") final Boolean autoSuspendRefreshEnabled,
								 @JsonProperty("autoSuspendRefreshInactivityWindow") final Integer autoSuspendRefreshInactivityWindow,
								 @JsonProperty("flowsOnSiteEnabled") final Boolean flowsOnSiteEnabled)
	{
		m_urlName = urlNamespace;
		m_name = name;
		m_storageQuotaEnabled = storageQuotaEnabled;
		m_storageQuotaBytes = storageQuotaBytes;
		m_siteAdminsCanAddUsers = siteAdminsCanAddUsers;
		// A null mode is kept as null instead of being passed on; any other string goes through
		// UserQuotaMode.fromString and is stored as that result's toString, so whatever fromString
		// does with unexpected text happens here, during deserialization.
		m_userQuotaMode = userQuotaMode == null ? null : UserQuotaMode.fromString(userQuotaMode).toString();
		m_userQuota = userQuota;
		m_tierViewerCapacity = tierViewerCapacity;
		m_tierExplorerCapacity = tierExplorerCapacity;
		m_tierCreatorCapacity = tierCreatorCapacity;
		m_metricsEnabled = metricsEnabled;
		m_cacheWarmupEnabled = cacheWarmupEnabled;
		m_authoringEnabled = authoringEnabled;
		m_webEditingEnabled = webEditingEnabled;
		m_versionHistoryEnabled = versionHistoryEnabled;
		m_contentVersionLimitEnabled = contentVersionLimitEnabled;
		m_isSchedulingFlowsEnabled = schedulingFlowsEnabled;
		m_contentVersionLimit = contentVersionLimit;
		m_guestAccessEnabled = guestAccessEnabled;
		m_customSubscriptionEmailEnabled = customSubscriptionEmailEnabled;
		m_customSubscriptionEmail = customSubscriptionEmail;
		m_customSubscriptionFooterEnabled = customSubscriptionFooterEnabled;
		m_customSubscriptionFooter = customSubscriptionFooter;
		m_catalogingOnSiteEnabled = catalogingOnSiteEnabled;
		m_runNowEnabled = runNowEnabled;
		m_selfServiceScheduleForRefreshEnabled = selfServiceScheduleForRefreshEnabled;
		m_autoSuspendRefreshEnabled = autoSuspendRefreshEnabled;
		m_autoSuspendRefreshInactivityWindow = autoSuspendRefreshInactivityWindow;
		m_flowsOnSiteEnabled = flowsOnSiteEnabled;
	}
	
	public String getUrlName()
	{
		return m_urlName;
	}

	public String getName()
	{
		return m_name;
	}

	public boolean isStorageQuotaEnabled()
	{
		return m_storageQuotaEnabled;
	}

	public Long getStorageQuotaBytes()
	{
		return m_storageQuotaBytes;
	}

	public boolean isSiteAdminsCanAddUsers()
	{
		return m_siteAdminsCanAddUsers;
	}
	
	/**
	 * Returns the converted mode string produced by the constructor, not the text originally
	 * received.
	 */
	public String getUserQuotaMode()
	{
		return m_userQuotaMode;
	}
	
	public Integer getTierViewerCapacity()
	{
		return m_tierViewerCapacity;
	}
	
	public Integer getTierExplorerCapacity()
	{
		return m_tierExplorerCapacity;
	}
	
	public Integer getTierCreatorCapacity()
	{
		return m_tierCreatorCapacity;
	}
	
	public Integer getUserQuota()
	{
		return m_userQuota;
	}

	public boolean isMetricsEnabled()
	{
		return m_metricsEnabled;
	}

	public boolean isAuthoringEnabled()
	{
		return m_authoringEnabled;
	}

	public boolean isWebEditingEnabled() { return m_webEditingEnabled; }

	public boolean isCacheWarmupEnabled()
	{
		return m_cacheWarmupEnabled;
	}

	public boolean isVersionHistoryEnabled()
	{
		return m_versionHistoryEnabled;
	}

	public boolean isContentVersionLimitEnabled()
	{
		return m_contentVersionLimitEnabled;
	}

	public Integer getContentVersionLimit()
	{
		return m_contentVersionLimit;
	}

	public boolean isGuestAccessEnabled()
	{
		return m_guestAccessEnabled;
	}

	/**
	 * May return null, so unboxing the result directly into a boolean throws NullPointerException
	 * when the property was absent.
	 */
	public Boolean isSchedulingFlowsEnabled()
	{
		return m_isSchedulingFlowsEnabled;
	}

	public boolean isCustomSubscriptionEmailEnabled()
	{
		return m_customSubscriptionEmailEnabled;
	}
	
	public String getCustomSubscriptionEmail()
	{
		return m_customSubscriptionEmail;
	}

	public boolean isCustomSubscriptionFooterEnabled()
	{
		return m_customSubscriptionFooterEnabled;
	}
	
	public String getCustomSubscriptionFooter()
	{
		return m_customSubscriptionFooter;
	}
	
	public Boolean isCatalogingOnSiteEnabled()
	{
		return m_catalogingOnSiteEnabled;
	}

	public Boolean isRunNowEnabled()
	{
		return m_runNowEnabled;
	}

	public boolean isSelfServiceScheduleForRefreshEnabled()
	{
		return m_selfServiceScheduleForRefreshEnabled;
	}

	public Boolean isAutoSuspendRefreshEnabled()
	{
		return m_autoSuspendRefreshEnabled;
	}

	public Integer getAutoSuspendRefreshInactivityWindow()
	{
		return m_autoSuspendRefreshInactivityWindow;
	}
	
	public Boolean isFlowsOnSiteEnabled()
	{
		return m_flowsOnSiteEnabled;
	}
}
