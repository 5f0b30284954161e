package com.elverel.domain.user;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.site.ISite;
import com.elverel.domain.search.ISiteSearchResult;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;

import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;

/**
 * This interface defines various services used to provision users.
 */
public interface IUserService {

  /**
   * Returns a Session for the given session cookie.
   *
   * @throws MissingDataException If session not persisted in the database
   */
  public ISession getSessionInfoFromCookie(String sessionID) throws MissingDataException ;

  /**
   * Update a users last access time for the session.
   */
  public void updateSessionAccessTime(IAuthenticatedUser authenticatedUser);

  /**
   * Update the VizQL information about the session.
   */
  public void updateVizqlDataForSession(ISession session);

  /**
   * Remove the VizQL session information.
   */
  public void deleteVizqlSessionInfo(String tableauSessionId, String vizqlSessionId);

  /**
   * Get a list of all the users in a site.
   */
  public List<IUser> getAllSiteUsers(Integer siteId, boolean excludeAdmins);

  /** Same as above, but returns a page of items. */
  public PageOfItems<IUser> getSiteUsers(Integer siteId, boolean excludeAdmins, PagingParams pagingParams);

  /**
   * Finds the IDs of the site users corresponding to a collection of systemUserIds.
   *
   * @param limit How many records to return
   */
  public List<Integer> getSiteUserIdsForSystemUserIds(IAuthenticatedUser authenticatedUser,
      Collection<Integer> systemUserIds, int siteId, int limit);

  /**
   * Gets the number of users in each of the specified sites
   *
   * @return the number of users for each given site
   */
  public Map<Integer, Integer> getUsersCount(List<Integer> siteIds, boolean excludeUnlicensedUsers);

  /**
   * Get a count of the site users in this Site.
   * @return the Number of site users(IUser) for a site
   */
  public int getCountBySite(Integer siteId, boolean excludeAdministrators, boolean excludeUnlicensed);

  /**
   * Get a count of all of the site users flagged as site admins for this Site.
   * @param siteId The ID of the site for which to look up admin users.
   * @return The number of admin users for a given site.
   */
  public int getSiteAdminCount(int siteId);

  /**
   * Get a map of the site admin count for all of the sites passed in.
   * @return The number of admin users for each site.
   */
  public Map<Integer, Integer> getSiteAdminCount(List<Integer> siteIds);

  /**
   * Get a map of the licensed users on each of the given sites.
   * @return The number of licensed users for each Site.
   */
  public Map<Integer, Integer> getLicensedUserCountsBySites(IAuthenticatedUser authenticatedUser,
      List<Integer> siteIds);

  /** @return the site user for a site and system user id. */
  public IUser getSiteUser(int siteId, int systemUserId);

  /**
   * Get a site user from a user name.
   *
   * @param userName - user name that may be an LUID or a display name.
   */
  public IUser getSiteUser(String userName, ISystemUser systemUser);

  /**
   * Get the users with the given site user ids.
   */
  public List<IUser> getUsers(IAuthenticatedUser authenticatedUser, Collection <Integer> siteUserIds)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  /** Makes sure the user ids belong to the authenticated user's site. */
  public void verifyUserIds(IAuthenticatedUser authenticatedUser, Collection<Integer> userIds);

  /**
   * Returns users from a specified site with specified usernames.
   */
  public List<IUser> getUsersByName(int siteId, Collection<String> usernames);

  /** Returns the users for the given system user ids. */
  public List<IUser> getUsersForSystemUserIds(IAuthenticatedUser authenticatedUser, Collection<SystemUserId> systemUserIds);

  /**
   * Get a site user from a user name and domain Id.
   *
   * @param userName The name of the user
   * @param domainId The domain of the user to be looked up
   * @param siteId The site where the user is located
   * @return User by name or null if not found.
   */
  public IUser getUserByNameAndDomainId(String userName, Integer domainId, Integer siteId);

  /**
   * Get a {@link IUser} object for a user name on a given site.
   */
  public IUser getUserByName(String userName, Integer siteId, boolean excludeAdministrators);

  /**
   * Unlike the update methods on IUserManagementService, this takes no tracker or authenticated
   * user, only the user object, and it returns an IUser.
   */
  public IUser updateUser(IUser user);

  /**
   * Whether the guest user is allowed.
   */
  public boolean isGuestUserAllowed();

  /**
   * Return the Guest user.
   */
  public IUser getGuestUser();

  /**
   * This guest lookup is scoped to one site by numeric id, whereas the no-argument getGuestUser
   * names no site.
   */
  public IUser getGuestUser(Integer siteId);
  /**
   * This is the same site-scoped guest lookup, keyed by the site's LUID string instead of its
   * numeric id.
   */
  public IUser getGuestUser(String siteLuid);

  /**
   * Returns a user that matches an existing user for a site and user name and password.
   */
  public IUser validateUser(Integer siteId, String userNameExplicit, String password);

  /**
   * Creates a trusted session for the user with the given trust ticket.
   */
  public void createTrustedSessionForUser(String trustTicket, IUser user) throws Exception;

  /**
   * Single-id counterpart to getUsersForIds. The id is a boxed Integer, so callers can pass null.
   */
  public IUser getUserForId(Integer userId);
  /** Get a list of {@link IUser}s in the database using the ids as given in the input list. */
  public Collection<IUser> getUsersForIds(Collection<Integer> userId);

  /**
   * @return the user with the specified luid on the given site.
   * @param luid  the LUID of an existing user.
   */
  public IUser getUserForLuid(String luid, ISite site);

  /**
   * Deactivate the license of this user.
   */
  void deactivateUserLicense(IUser user, IUser actingUser);


  /**
   * Deletes the user.
   */
  void reallyActuallyDeleteUser(IPendingItemsTracker pendingChangesTracker,
      IUser user, IUser actingUser, boolean isSystemAdministrator);

  /**
   * Get the list of preferences for the specified user.
   * @param systemUser of the user to get preferences for
   * @return {@link IUserPref} object containing the preferences for the given user
   */
  public IUserPref getUserPref(ISystemUser systemUser);

  /**
   * Get the quota restriction for a user
   *
   * @param user the user to get restrictions for
   *
   * @return a IUserStorageQuota representing the restrictions
   * on the server for the user
   */
  public IUserStorageQuota getUserQuota(IUser user);

  /** Gets set of sites this user is a member of on this pod. */
  public SortedSet<ISite> getSitesWithMembership(ISystemUser systemUser);

  /**
   * Gets set of sites which this user is a member of across all pods
   */
  public SortedSet<ISite> getSitesWithMembershipAcrossAllPods(ISystemUser systemUser);

  /** Get the number of sites the user is a member of. */
  public int getSiteMembershipCount(IAuthenticatedUser authenticatedUser);

  /**
   * Accepts either a user name or a LUID, like checkUserName and addUserToSite. The UserIdentity
   * result carries the identity provider, domain and user name, but no numeric ids.
   */
  public UserIdentity resolveUserIdentity(String userNameOrLUID);

  /**
   * Batch counterpart to resolveUserIdentity. It is limited to one site and returns IUser objects
   * rather than UserIdentity values.
   */
  public List<IUser> resolveAndGetUserIdentities(Collection<String> userNamesOrLUIDs, int siteId);

  /**
   * @return the short domain name for a user.
   */
  public String getShortDomainName(IUser user);

  /**
   * Get the fully qualified name for a user
   */
  public String getFullyQualifiedName(IUser user);

  /** @return the fully qualified name built from the domain name and user name. */
  public String constructFullyQualifiedName(String domainName, String userName);


  /**
   * Clears the ephemeral keychain of the session.
   */
  public void clearEphemeralKeychainForSession(String trustTicket);

  /**
   * Returns the language to use for the system user.
   */
  public String getLanguageForSystemUser(ISystemUser systemUser);

  /**
   * Returns the locale ID (e.g. "en_US") to use for the user.
   */
  public String getLocaleForSystemUser(ISystemUser systemUser);

  /**
   * Takes a plain password and a salt value and returns a hash.
   */
  public String calculatePasswordHash(String password, String salt);

  /**
   * Returns a paged set of users in the database who belong to the given group.
   *
   * @param authenticatedUser The caller
   * @param groupId The group
   * @param pagingParams Defines the page to get
   *
   * @return PageOfItems of users belonging to the group passed in.
   */
  public PageOfItems<IUser> getVisibleUsersByGroupId(IAuthenticatedUser authenticatedUser, Integer groupId,
    PagingParams pagingParams);

  /**
   * Get the list of Users for a particular site
   *
   * @param authenticatedUser The principal making the request.
   * @param siteId Site for which to retrieve users.
   * @param startIndex The first user to return.
   * @param maxCount The number of users to return.
   */
  public List<IUser> getUsers(IAuthenticatedUser authenticatedUser, int siteId, int startIndex, int maxCount);

  /**
   * Get a list of users from the database with filtering and sorting.
   * @param authenticatedUser The user making the user search request.
   * @param filterDetails Filters to apply to the search.
   * @param sortOn Sort order clauses.
   * @param pagingParams Defines which items to return based on the page and/or the max number of
   * items to return per page.
   * @param excludeInactive Whether we should only return Active users
   *
   * @return a PageOfItems of IUserSearchResult's.
   */
  public PageOfItems<IUserSearchResult> getUsers(IAuthenticatedUser authenticatedUser,
      FilterParams filterDetails, List<SortOrderClause> sortOn, PagingParams pagingParams,
      boolean excludeInactive);

  /**
   * The same search paged by sort-field cursors; the total count is computed only when
   * getTotalCount is set.
   */
  public com.elverel.domain.PageOfItemsWithPagingParamsFields<IUserSearchResult> getUsers(
      IAuthenticatedUser authenticatedUser, FilterParams filterDetails, List<SortOrderClause> sortOn,
      com.elverel.domain.PagingParamsWithFields pagingParams, boolean excludeInactive, boolean getTotalCount)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  /**
   * Get a list of user names from the database with filtering, sorting, and
   * paging parameters.
   *
   * @param authenticatedUser The user making the user search request.
   * @param filterDetails Filters to apply to the search.
   * @param sortOn Sort order clauses.
   * @param pagingParams Defines which items to return based on the page and/or the max number of
   * items to return per page.
   *
   * @return a PageOfItems of IUserName's.
   */
  public PageOfItems<IPrincipalName> getUserNames(IAuthenticatedUser authenticatedUser, final FilterParams filterDetails,
    final List<SortOrderClause> sortOn, PagingParams pagingParams);

  /**
   * Get the total count of users.
   *
   * @return The number of users(IUser) on the server
   */
  public long getAllUsersCount(IAuthenticatedUser authenticatedUser);

  /** The number of users on the server, leaving out the guest and hidden users unless the filters take them in. */
  public int getAllUsersCount(IAuthenticatedUser authenticatedUser, EnumSet<UsersFilter> filters);

  /**
   * Find all of the Users (in a list of user IDs) who exist in the database.
   * @param authenticatedUser The user making the request.
   * @param userIds List of the user ID's possibly in the database.
   *
   * @return List of User ID's who are in the db matching the list passed in.
   */
  public List<Integer> getExistingUserIds(IAuthenticatedUser authenticatedUser, List<Integer> userIds);

  /**
   * Updates the setting that suppresses getting started notifications
   *
   * @param suppress true if notifications should be suppressed, false otherwise
   */
  public void setSuppressGettingStartedNotifications(int userId,boolean suppress);

  /**
   * Ensures the authenticated user has site membership in its site.
   */
  public void ensureSiteMembership(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser);

  /**
   * Variant of ensureSiteMembership that names the site and system user by id, instead of taking
   * both from the authenticated user.
   */
  public void ensureSiteMembership(IPendingItemsTracker pendingChangesTracker, int siteId, int systemUserId);

  /**
   * For a list of users find for each the number of sites they are a member of.
   *
   * @param authenticatedUser The user invoking the service.
   * @param systemUserIds The list of users for whom the site count should be returned.
   *
   * @return A map from the user Id to the site membership count
   */
  public Map<SystemUserId, Integer> getSiteCountForSystemUserIds(IAuthenticatedUser authenticatedUser, Collection<SystemUserId> systemUserIds);

  /**
   * For a list of users find for each the last login time.
   *
   * @param authenticatedUser The user invoking the service.
   * @param systemUserIds The list of users for whom the last login should be returned.
   *
   * @return A map from the user Id to the last login time
   */
  public Map<SystemUserId, Date> getLastLoginForSystemUserIds(IAuthenticatedUser authenticatedUser, Collection<SystemUserId> systemUserIds);
 /**
   * Look up the maximum role for each of the specified System Users across all sites of which they
   * are members.
   *
   * @param authenticatedUser Entity retrieving the users
   * @param systemUserIds IDs of the system users to look up
   *
   * @return A map of SiteRole objects keyed on the System User ID
   */
  public Map<SystemUserId, SiteRole> getMaxRoleForSystemUsers(IAuthenticatedUser authenticatedUser, Collection<SystemUserId> systemUserIds);

  /** Finds all users in all domains that have a given user name. */
  public List<IUser> findAllByNameAcrossAllDomains(String userName);

  /**
   * This method is deprecated; new callers should not depend on it.
   */
  @Deprecated
  public boolean isControllableUser(IAuthenticatedUser authenticatedUser, int userId);

  /** Whether the caller may manage the system user. */
  public boolean isControllableUser(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId);

  // Lookups on behalf of a calling user. Those that may hide users the caller cannot see throw
  // QueryUserDeniedBecauseOfLimitedUserVisibilityException.

  public IUser getUserForId(IAuthenticatedUser authenticatedUser, Integer userId)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public IUser getUser(IAuthenticatedUser authenticatedUser, int userId);

  public IUser getUserForLuid(IAuthenticatedUser authenticatedUser, String luid, int siteId)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public IUser getUserByLuid(IAuthenticatedUser authenticatedUser, String luid);

  public IUser getUserBySiteAndUserId(IAuthenticatedUser authenticatedUser, Integer userId)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public IUser getUserForAdmins(IAuthenticatedUser authenticatedUser, Integer siteId, Integer userId)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public IUser getUserByName(IAuthenticatedUser authenticatedUser, String userName, Integer siteId,
      boolean excludeAdministrators) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public IUser getUserByNameAndDomainId(IAuthenticatedUser authenticatedUser, String userName, Integer domainId,
      Integer siteId) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public IUser getUserByCustomizedViewUserNameAndSiteId(IAuthenticatedUser authenticatedUser,
      String customizedViewUserName, Integer siteId) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public IUser getSiteUser(IAuthenticatedUser authenticatedUser, int siteId, SystemUserId systemUserId)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public Collection<IUser> getUsersForIds(IAuthenticatedUser authenticatedUser, Collection<Integer> userIds)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public Map<Integer, IUser> getUsersForIdsMap(IAuthenticatedUser authenticatedUser, Collection<Integer> userIds)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public List<IUser> getUsersByIds(IAuthenticatedUser authenticatedUser, Collection<Integer> userIds)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public List<IUser> getUsersForLuids(IAuthenticatedUser authenticatedUser, List<String> luids)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public List<IUser> resolveAndGetUserIdentities(IAuthenticatedUser authenticatedUser,
      Collection<String> userNamesOrLUIDs, int siteId) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public List<IUser> resolveAndGetUserIdentitiesForDesktopClient(IAuthenticatedUser authenticatedUser,
      List<String> userNames, int siteId) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public List<IUser> findAllByNameAcrossAllDomains(IAuthenticatedUser authenticatedUser, String userName)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public List<IUser> getSiteAdmins(IAuthenticatedUser authenticatedUser, Integer siteId)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public List<IUser> findAllSiteAdmins(IAuthenticatedUser authenticatedUser, Integer siteId);

  public List<IUser> findSiteHiddenUsers(IAuthenticatedUser authenticatedUser);

  public List<Integer> getVisibleUserIdsByGroups(IAuthenticatedUser authenticatedUser, List<Integer> groupIds);

  public boolean isMemberOfGroup(Integer siteId, int userId, int groupId);

  public String getCustomizedViewUserName(IAuthenticatedUser authenticatedUser, Integer userId)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public Integer getSiteRoleId(IUser user);

  public List<Integer> getSiteIdsForLicensedUser(IAuthenticatedUser authenticatedUser);

  public int getAccessibleSiteCount(IAuthenticatedUser authenticatedUser);

  public void ensureSiteMembership(IAuthenticatedUser authenticatedUser);

  public void ensureSiteMembership(SystemUserId systemUserId, Integer siteId);

  public List<IUserPref> getUserPrefs(IAuthenticatedUser authenticatedUser, Collection<SystemUserId> systemUserIds);

  public void deleteSiteUserPrefsForAllHiddenSystemAdminUsersOnSite(Integer siteId);

  public void updateUserLuidsOnSiteUsingAuthUserIdToUserLuidMap(Map<String, String> authUserIdToUserLuid,
      Integer siteId);

  public Date getDateTimeFromDatabase();

  // Settings of the calling user.

  public boolean getShowWelcomeScreenForSiteUser(IAuthenticatedUser authenticatedUser);

  public void setShowWelcomeScreenForSiteUser(IAuthenticatedUser authenticatedUser, boolean show);

  public boolean getShowMetricsBannerForSiteUser(IAuthenticatedUser authenticatedUser);

  public void setShowMetricsBannerForSiteUser(IAuthenticatedUser authenticatedUser, boolean show);

  public boolean getNotificationEnabledForSiteUser(IAuthenticatedUser authenticatedUser, Integer userId);

  public void setNotificationEnabledForSiteUser(IAuthenticatedUser authenticatedUser, int userId, boolean enabled);

  public void updateSuspendedSubscriptionNotificationSetting(IAuthenticatedUser authenticatedUser, boolean enabled);

  public boolean getSuspendedDataAlertNotificationSetting(IAuthenticatedUser authenticatedUser);

  public void updateSuspendedDataAlertNotificationSetting(IAuthenticatedUser authenticatedUser, boolean enabled);

  public boolean getMarkAnimationEnabledSetting(IAuthenticatedUser authenticatedUser);

  public void updateMarkAnimationEnabledSetting(IAuthenticatedUser authenticatedUser, boolean enabled);

  public List<String> getUserCapabilities(IAuthenticatedUser authenticatedUser);

  public void resetMFAVerifiersForSiteUser(IAuthenticatedUser authenticatedUser, String userName);

  public void deleteUserRefreshTokens(IAuthenticatedUser authenticatedUser, String systemUserId);

  public int getUserRefreshTokenCount(IAuthenticatedUser authenticatedUser, ISystemUser systemUser);

  public long getUsedWorkbookStorage(IAuthenticatedUser authenticatedUser, int userId);

  public String getLanguageForUser(IAuthenticatedUser authenticatedUser, Integer userId);

  public String getUserTimeZoneId(IAuthenticatedUser authenticatedUser);

  public String getLanguageForSystemUserVizql(SystemUserId systemUserId);

  public String getLocaleForSystemUserVizql(SystemUserId systemUserId);

  public Optional<Integer> getLocalTimeZoneOffsetForSystemUser(SystemUserId systemUserId);

  public Optional<String> getLocalTimeZoneNameForSystemUser(SystemUserId systemUserId);

  public List<Integer> getSiteUserIdsForSystemUserIds(IAuthenticatedUser authenticatedUser,
      Collection<SystemUserId> systemUserIds, SystemUserId startId, int maxItems);

  public IUser getSiteUser(IAuthenticatedUser authenticatedUser, String siteUrlNamespace, SystemUserId systemUserId)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public IUser getUserForLuid(IAuthenticatedUser authenticatedUser, String luid)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public IUserPref getUserPref(SystemUserId systemUserId);

  public IUserStorageQuota getUserQuota(Integer userId);

  public SortedSet<ISite> getSitesWithMembership(SystemUserId systemUserId);

  public SortedSet<ISite> getSitesWithMembershipAcrossAllPods(SystemUserId systemUserId);

  public String getShortDomainName(Integer userId);

  public String getShortDomainName(IAuthenticatedUser authenticatedUser);

  public String getFullyQualifiedName(Integer userId);

  public String getFullyQualifiedName(IAuthenticatedUser authenticatedUser);

  public String getLanguageForSystemUser(SystemUserId systemUserId);

  public String getLocaleForSystemUser(SystemUserId systemUserId);

  public void setSuppressGettingStartedNotifications(SystemUserId systemUserId, boolean suppress);

  public List<IUser> findBySystemUser(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public Set<Integer> getSitesWithMembershipForSystemUser(SystemUserId systemUserId);

  public PageOfItems<ISiteSearchResult> getAccessibleSiteNames(IAuthenticatedUser authenticatedUser,
      PagingParams pagingParams, FilterParams filterParams, List<SortOrderClause> sortOn);

  PageOfItems<IUser> getSiteUsers(IAuthenticatedUser authUser, int siteId, EnumSet<UsersFilter> filters, PagingParams pagingParams)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  List<IUser> getAllSiteUsers(IAuthenticatedUser authUser, int siteId, EnumSet<UsersFilter> filters)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  int getUserCountForSite(IAuthenticatedUser authUser, int siteId, EnumSet<UsersFilter> filters)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  Map<Integer, Integer> getUserCountForSites(IAuthenticatedUser authUser, List<Integer> siteIds, EnumSet<UsersFilter> filters)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  /**
   * Per site, the number of users whose site role takes a license.
   */
  Map<Integer, Integer> getUserCountByTieredSiteRoleForSites(IAuthenticatedUser authUser, List<Integer> siteIds, EnumSet<UsersFilter> filters);

  int getSiteAdminCount(IAuthenticatedUser authUser, int siteId, EnumSet<UsersFilter> filters)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  Map<Integer, Integer> getSiteAdminCount(IAuthenticatedUser authUser, List<Integer> siteIds, EnumSet<UsersFilter> filters)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  /**
   * Removes from the session's google-tabs routing the entry that leads to the given VizQL session.
   *
   * @return the sticky session key of the removed entry, or null when the session had none
   */
  String removeGoogleTabsRouting(String vizqlSessionId, String wgSessionId);
}
