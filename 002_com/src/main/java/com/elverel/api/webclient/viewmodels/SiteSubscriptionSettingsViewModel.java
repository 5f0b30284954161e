/*
 * Holds a site's subscription switches as five immutable booleans that Jackson fills through the
 * annotated constructor and that the getters expose again. This class does not set ignoreUnknown,
 * so under Jackson's default settings an unexpected JSON property makes binding fail.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class SiteSubscriptionSettingsViewModel
{
	/**
	 * Each flag is a primitive, so a missing JSON property arrives as false under Jackson's
	 * defaults.
	 */
	private final boolean m_subscriptionsEnabled;
	private final boolean m_subscribeOthersEnabled;
	private final boolean m_allowSubscriptionAttachments;
	private final boolean m_customScheduleSubscriptionForSiteEnabled;
	private final boolean m_serverAllowSubscriptionAttachments;

	@JsonCreator
	public SiteSubscriptionSettingsViewModel(@JsonProperty("subscriptionsEnabled") final boolean subscriptionsEnabled,
											 @JsonProperty("subscribeOthersEnabled") final boolean subscribeOthersEnabled,
											 @JsonProperty("allowSubscriptionAttachments") final boolean allowSubscriptionAttachments,
											 @JsonProperty("customScheduleSubscriptionForSiteEnabled") final boolean customScheduleSubscriptionForSiteEnabled,
											 @JsonProperty("serverAllowSubscriptionAttachments") final boolean serverAllowSubscriptionAttachments)
	{
		this.m_subscriptionsEnabled = subscriptionsEnabled;
		this.m_subscribeOthersEnabled = subscribeOthersEnabled;
		this.m_allowSubscriptionAttachments = allowSubscriptionAttachments;
		this.m_customScheduleSubscriptionForSiteEnabled = customScheduleSubscriptionForSiteEnabled;
		this.m_serverAllowSubscriptionAttachments = serverAllowSubscriptionAttachments;
	}

	public boolean isSubscriptionsEnabled()
	{
		return this.m_subscriptionsEnabled;
	}

	public boolean isSubscribeOthersEnabled()
	{
		return this.m_subscribeOthersEnabled;
	}

	/**
	 * Uses a "get" prefix where its neighbours use "is"; both are bean accessors for a boolean, so
	 * the serialized name is still "allowSubscriptionAttachments", matching the constructor's
	 * property name.
	 */
	public boolean getAllowSubscriptionAttachments()
	{
		return this.m_allowSubscriptionAttachments;
	}

	public boolean isCustomScheduleSubscriptionForSiteEnabled()
	{
		return this.m_customScheduleSubscriptionForSiteEnabled;
	}

	public boolean getServerAllowSubscriptionAttachments()
	{
		return this.m_serverAllowSubscriptionAttachments;
	}
}
