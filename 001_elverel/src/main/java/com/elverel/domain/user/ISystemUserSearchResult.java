package com.elverel.domain.user;

import java.util.Date;

/*
 * This is similar to a POJO (doesn't have business logic or behavior).
 */
public interface ISystemUserSearchResult {

	int getId();

	String getUserName();

	String getFriendlyName();

	String getDomainName();

	/**
	 * The maximum site role is returned as text, not as an IUser.SiteRole.
	 */
	String getMaxSiteRole();

	Date getLastLoginTime();

	int getSiteCount();

	boolean isLocalUser();
}
