/*
 * Mutable tally of one Active Directory group import or sync: the group name, public counters that
 * start at zero, and a map from a key to the DomainException raised for it.
 */
package com.elverel.domain.user;

import com.google.common.collect.Maps;
import com.elverel.domain.exceptions.DomainException;

import java.util.Map;

public class ActiveDirectoryGroupSyncResults {

	public String groupName = null;

	public int countOfUsersAddedToGroup = 0;

	public int countOfUsersAddedToSite = 0;

	public int countOfUsersWithInsufficientLicenses = 0;

	public int countOfUsersInActiveDirectoryGroup = 0;

	public int countOfUsersProcessed = 0;

	public int countOfUsersSkipped = 0;

	public int countOfUsersInformationUpdated = 0;

	public int countOfUsersSiteRoleUpdated = 0;

	public int countOfUsersRemovedFromGroup = 0;

	public int countOfUsersUnlicensed = 0;

	/**
	 * setProgressNote prints each entry as its key followed by the exception's message.
	 */
	public Map<String, DomainException> exceptions = Maps.newHashMap();
}
