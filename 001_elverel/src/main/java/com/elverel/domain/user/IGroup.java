/*
 * A group of users in one site and domain, with flags for the All Users group and for local
 * groups, and its minimum site role and license grant mode.
 */
package com.elverel.domain.user;

import com.elverel.domain.search.ISiteSearchServiceItem;
import com.elverel.domain.site.ISite;

import java.util.Date;

public interface IGroup extends ISiteSearchServiceItem {

	String getName();

	IDomain getDomain();

	ISite getSite();

	int getId();

	boolean isAllUsersGroup();

	String getFullyQualifiedName();

	String getLuid();

	boolean isLocalGroup();

	Date getCreatedAt();

	Date getUpdatedAt();

	SiteRole getMinimumSiteRole();

	GrantLicenseMode getGrantLicenseMode();

	int getSiteId();
}
