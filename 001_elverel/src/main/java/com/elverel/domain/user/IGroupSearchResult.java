package com.elverel.domain.user;

public interface IGroupSearchResult {

	int getId();

	int getSiteId();

	String getLuid();

	String getName();

	int getDomainId();

	String getDomainName();

	String getDomainShortName();

	String getFullyQualifiedName();

	int getUserCount();

	boolean isAllUsersGroup();

	boolean isLocalGroup();

	/**
	 * The minimum site role is text here, whereas IGroup returns a SiteRole.
	 */
	String getMinimumSiteRole();

	String getGrantLicenseMode();
}
