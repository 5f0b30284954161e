/*
 * Group lookups by id, name, luid and site, plus counts, membership queries and Active Directory
 * group sync. Many methods come in pairs: one form takes no caller, and the other takes the
 * authenticated user and may throw QueryUserDeniedBecauseOfLimitedUserVisibilityException. Bulk
 * membership comes back as multimaps in either direction, group to members or user to groups.
 */
package com.elverel.domain.user;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.api.webclient.NameAndDomain;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.google.common.collect.ListMultimap;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IGroupService {

	IGroup findGroupById(Integer id);

	/**
	 * Here the Integer argument is a domain id; the caller-aware overload further down takes a
	 * site id in that position.
	 */
	IGroup lookupByName(String name, Integer domainId);

	IGroup getAllUsersGroup(Integer siteId);

	Integer getAllUsersGroupId(Integer siteId);

	int getCountBySite(int siteId);

	List<IGroup> getGroups(int siteId);

	List<IGroup> getGroupsForUser(int userId);

	String getGroupsString(int userId);

	List<IGroup> getGroupsByIds(Collection<Integer> groupIds);

	/**
	 * This returns nothing, so any failure must surface as an exception, whereas
	 * getExistingGroupIds further down returns the ids that matched.
	 */
	void verifyGroupIds(IAuthenticatedUser authenticatedUser, Collection<Integer> Ids);

	/**
	 * pageIndex and pageSize page a plain list. searchGroups adds filters and sort clauses and
	 * returns IGroupSearchResult rows, whose minimum site role is text.
	 */
	List<IGroup> getGroups(IAuthenticatedUser authenticatedUser, int siteId, int pageIndex, int pageSize);

	PageOfItems<IGroupSearchResult> searchGroups(IAuthenticatedUser authenticatedUser,
			FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
			PagingParams pagingParams) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

	String constructFullyQualifiedName(String domainName, String groupName);

	IGroup getGroupForLuid(String luid, int currentSiteId);

	int getNumberOfUsersForGroup(int groupId);

	int getAllGroupsCount(IAuthenticatedUser authenticatedUser);

	/**
	 * Returns a long, while getAllGroupsCount and getCountBySite return an int.
	 */
	long getGroupCountByDomainId(IAuthenticatedUser authenticatedUser, int domainId);

	IGroup getGroupById(IAuthenticatedUser authenticatedUser, int id);

	IGroup findGroupByNameAndDomain(IAuthenticatedUser authenticatedUser, 
			String nickname, String domainName);

	List<Integer> getExistingGroupIds(IAuthenticatedUser authenticatedUser, 
			Collection<Integer> inputGroupIds);

	// Lookups on behalf of a calling user. Those that may meet users the caller cannot see throw
	// QueryUserDeniedBecauseOfLimitedUserVisibilityException.

	IGroup findGroupById(IAuthenticatedUser authenticatedUser, Integer id)
			throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

	IGroup lookupByName(IAuthenticatedUser authenticatedUser, String name, Integer siteId)
			throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

	IGroup getGroupForLuid(IAuthenticatedUser authenticatedUser, String luid, int siteId)
			throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

	IGroup getAllUsersGroup(IAuthenticatedUser authenticatedUser, Integer siteId)
			throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

	int getCountBySite(IAuthenticatedUser authenticatedUser, int siteId)
			throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

	List<IGroup> getGroups(IAuthenticatedUser authenticatedUser, int siteId)
			throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

	List<IGroup> getGroupsByIds(IAuthenticatedUser authenticatedUser, Collection<Integer> groupIds)
			throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

	List<IGroup> getGroupsForUser(IAuthenticatedUser authenticatedUser, int userId)
			throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

	/**
	 * The paged overload returns a PageOfItems rather than a list.
	 */
	PageOfItems<IGroup> getGroupsForUser(IAuthenticatedUser authenticatedUser, int userId, PagingParams pagingParams)
			throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

	/**
	 * This overload of getGroupsString also takes the site id and has no caller argument.
	 */
	String getGroupsString(int siteId, int userId);

	int getNumberOfUsersForGroup(IAuthenticatedUser authenticatedUser, int groupId)
			throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

	/**
	 * Resolves a list of group names within one site in a single call.
	 */
	List<IGroup> resolveAndGetGroupIdentities(IAuthenticatedUser authenticatedUser, List<String> groupNames, int siteId)
			throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

	/**
	 * Group id to the ids of its members among the given users.
	 */
	ListMultimap<Integer, Integer> getGroupMappingForUsers(IAuthenticatedUser authenticatedUser, Set<Integer> userIds);

	/**
	 * User id to the ids of the groups the user belongs to.
	 */
	ListMultimap<Integer, Integer> getGroupUserMappingForUsers(IAuthenticatedUser authenticatedUser, List<Integer> userIds);

	/**
	 * Takes pairs of group name and domain to sync.
	 */
	void syncActiveDirectoryGroups(IAuthenticatedUser authenticatedUser, List<NameAndDomain> groups);
}
