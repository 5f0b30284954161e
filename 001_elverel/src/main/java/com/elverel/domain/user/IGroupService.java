package com.elverel.domain.user;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;

import java.util.Collection;
import java.util.List;

/**
 * Group lookups. Some take only raw ids, a site or a name. Others take the caller first, such as
 * getGroupById and the paged getGroups.
 */
public interface IGroupService {

	IGroup findGroupById(Integer id);

	IGroup lookupByName(String name, Integer domainId);

	IGroup getAllUsersGroup(Integer siteId);

	Integer getAllUsersGroupId(Integer siteId);

	int getCountBySite(int siteId);

	List<IGroup> getGroups(int siteId);

	/**
	 * getGroupsForUser returns group objects. getGroupsString returns the same user's groups as
	 * one string.
	 */
	List<IGroup> getGroupsForUser(int userId);

	String getGroupsString(int userId);

	List<IGroup> getGroupsByIds(Collection<Integer> groupIds);

	void verifyGroupIds(IAuthenticatedUser authenticatedUser, Collection<Integer> Ids);

	List<IGroup> getGroups(IAuthenticatedUser authenticatedUser, int siteId, int pageIndex, int pageSize);

	PageOfItems<IGroupSearchResult> searchGroups(IAuthenticatedUser authenticatedUser,
			FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
			PagingParams pagingParams);

	String constructFullyQualifiedName(String groupName, String domainName);

	/**
	 * Resolving a LUID also needs the current site id.
	 */
	IGroup getGroupForLuid(String luid, int currentSiteId);

	int getNumberOfUsersForGroup(int groupId);

	long getAllGroupsCount(IAuthenticatedUser authenticatedUser);

	long getGroupCountByDomainId(IAuthenticatedUser authenticatedUser, int domainId);

	IGroup getGroupById(IAuthenticatedUser authenticatedUser, int id);

	IGroup findGroupByNameAndDomain(IAuthenticatedUser authenticatedUser, 
			String nickname, String domainName);

	List<Integer> getExistingGroupIds(IAuthenticatedUser authenticatedUser, 
			Collection<Integer> inputGroupIds);
}
