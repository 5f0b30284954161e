package com.elverel.domain.user.dao;

import com.google.common.collect.ListMultimap;
import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.entity.Group;
import com.elverel.domain.user.entity.GroupUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents the GroupUser table.
 */
public interface IGroupUserDao extends IBaseDao<GroupUser> {

    /**
     * Gets the number of users for a group
     *
     * @param siteId the site id
     * @param groupId the group id
     * @return the number of users.
     */
    public long getNumberOfUsersForGroup(int siteId, int groupId);

    /**
     * Adds multiple users to multiple groups.
     *
     * @param siteId the site id
     * @param userGroupTableIdsToAdd the list of users ids to add
     * @param groupsToAdd the list of group ids to add
     */
    public void addUsersToGroups(
            int siteId,
            Collection<Integer> userGroupTableIdsToAdd,
            Collection<Integer> groupsToAdd);

    /**
     * Add a single user to a single group.
     *
     * @param siteId the site id
     * @param user the user id to add
     * @param group the group id to add
     */
    public void addUserToGroup(int siteId, int user, int group);

    /**
     * Get userIds for groups and their users
     *
     * @param siteId the site id
     * @param userIds the users ids to check for
     * @param groupIds the group ids we want to check for
     */
    public Map<Integer, Set<Integer>> getUserIdsForGroups(
            int siteId,
            Set<Integer> userIds,
            Set<Integer> groupIds);

    /**
     * Get user ids for groups and their users
     *
     * @param siteId the site id
     * @param groupIds the groups we want to get userIds
     */
    public Map<Integer, Set<Integer>> getUserIdsForGroups(int siteId, Collection<Integer> groupIds);

    /**
     * Add multiple users to multiple groups.
     *
     * @param siteId the site id
     * @param userIdsByGroupId the Map of database integer ids (keys) for the corresponding group
     * ids (values) to have the users associated with them
     */
    void addUsersToGroups(int siteId, Map<Integer, Set<Integer>> userIdsByGroupId);

    /**
     * Gets the number of users for a group, excluding guests
     *
     * @param siteId the site Id
     * @param groupId the group Id
     * @return the number of users for this group, excluding guests
     */
    public long getNumberOfUsersForGroupNoGuest(int siteId, int groupId);

    /**
     * Gets the list of groups associated with a user
     *
     * @param siteId the site Id
     * @param userId the user table id
     */
    public List<Group> getGroupsForUser(int siteId, int userId);

    /**
     * Gets the site role for the user from the license-upon-login groups
     *
     * @param siteId the site id
     * @param userId the user id
     * @return the requested SiteRole
     */
    public SiteRole getUserSiteRoleFromLicenseUponLoginGroups(int siteId, int userId);

    /**
     * Retrieves all groupIds and their associated users for the specified siteId and groupIds
     *
     * @param siteId the site id
     * @param groupIds the set of groups ids to find userIds associated with them
     * @return the multimap representing groupIds to userIds that are associated with them
     */
    public ListMultimap<Integer, Integer> getUsersIdsForGroups(
            int siteId,
            Collection<Integer> groupIds);

    /**
     * Is this user a member of the given group
     *
     * @param siteId the site id
     * @param userId the user id
     * @param groupId the group id
     * @return true or false
     */
    public boolean isUserMemberOfGroup(int siteId, int userId, int groupId);

    /**
     * This just gets the number of groups associated with a user
     *
     * @param siteId the site id
     * @param userId the user in question
     * @return the number of groups
     */
    public long getNumberOfGroupsForUser(int siteId, int userId);

    /**
     * Remove a single group for all users in that group
     *
     * @param groupId the id of the group to remove users from
     */
    public void deleteByGroup(int siteId, int groupId);

    /**
     * Remove multiple users from multiple groups.
     *
     * @param userGroupTableIdsToRemove the list of users indices to remove
     * @param groupsToRemove the list of group indices to remove
     */
    public void removeUsersFromGroups(
            Collection<Integer> userGroupTableIdsToRemove,
            Collection<Integer> groupsToRemove);

    /**
     * Remove user from all groups they belong to
     *
     * @param userId the user id
     */
    public void deleteByUser(int siteId, int userId);

    /**
     * Remove user from all groups they belong to (across all sites)
     *
     * @param userId the user id
     */
    public void deleteByUser(int userId);

    /**
     * Does this user belong to a login group
     *
     * @param siteId the site id
     * @param userId the user id
     * @return whether the user is in a login group or not
     */
    public boolean doesUserBelongToLicenseUponLoginGroup(int siteId, int userId);

    /**
     * Get a list of the user ids of group members.
     *
     * @param siteId the site id
     * @param groupId the group id
     * @return The list of user ids of group members.
     */
    public List<Integer> getUserIdsOfGroupMembers(int siteId, int groupId);

    /**
     * Gets the list of groups associated with a user (paged)
     *
     * @param siteId the site id
     * @param userId the user ID
     * @param pageNumber the page number for the groups
     * @param pageSize the page size for the groups
     * @return the list of groups for a user (paged)
     */
    List<Group> getGroupsForUserPaged(int siteId, int userId, int pageNumber, int pageSize);

    /**
     * Gets the group ids for the given users (across all sites)
     *
     * @param userIds the user ids
     * @return the group ids for each user id
     */
    ListMultimap<Integer, Integer> getGroupIdsForUsersCrossSite(Collection<Integer> userIds);
}
