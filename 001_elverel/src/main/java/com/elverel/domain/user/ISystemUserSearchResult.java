package com.elverel.domain.user;

import java.util.Date;

/*
 * This is similar to a POJO (doesn't have business logic or behavior).
 */
public interface ISystemUserSearchResult {

	SystemUserId getId();

	String getUserName();

	String getFriendlyName();

	String getDomainName();

	/**
	 * The maximum site role is returned as text, not as an IUser.SiteRole.
	 */
	String getMaxSiteRole();

	/** The licensing role of the user's subscription, as its string identifier. */
	String getSubscriptionLicensingRole();

	Date getLastLoginTime();

	int getSiteCount();

	boolean isLocalUser();
}
