package com.elverel.domain.user;

import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.core.localization.ILanguageCode;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * This interface defines various services used to manage both system-users and site-users,
 * both local and via Active Directory.
 */
public interface IUserManagementService {

  /**
   *  Returns the identity providers currently registered with the controller.
   */
  public Collection<IIdentityProvider> getRegisteredIdentityProviders();

  /**
   * Create a hidden system user with the given user name, along with
   * a site-specific entity that binds the friendly name to
   * that system user for that particular site; for that site only.
   */
  public IUser createHiddenSiteUserForSystemAdmin(IPendingItemsTracker iPendingItemsTracker,
      IAuthenticatedUser authenticatedUserResolver, String userName, int systemUserId) ;

  /**
   * Create the initial site users and groups for the given site.
   */
  public IUser createInitialSiteUsersAndGroups(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, int siteId);

  /**
   * Create a system user for the given user name and friendly name.
   */
  public ISystemUserOperationResult createLocalSystemUser(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, String userName, String friendlyName, String email,
      String password, String locale);

  /**
   * Create a site user for the given user name and friendly name, including
   * the system user if this does not already exist.
   */
  public IUserOperationResult createLocalUser(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, String userName, String friendlyName, String email,
      String password, String locale, IUser.SiteRole siteRole, Boolean grantLicense);

  /**
   * Create a site user for the given user name, including
   * the system user if this does not already exist, with the given site role.
   */
  public IUserOperationResult createOrAddLocalUser(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, String userName, IUser.SiteRole siteRole);

  /**
   * Create a site user for the given user name and friendly name, including the
   * system user if this does not already exist, with the given site role.
   */
  public IUserOperationResult createOrAddLocalUser(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, String userName, String friendlyName, IUser.SiteRole siteRole);


  /**
   * Create a site user for a local-user, including
   * the system user if this does not already exist, for the initial
   * site-user of a site created during the install process.
   *
   * This method is for the initial site-user only.
   */
  public IUser createInitialLocalUser(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, String userName, String friendlyName, String email, String password);

  /**
   * Create a site user for an external user, including
   * the system user if this does not already exist, for the initial
   * site-user of a site created during the install process.
   *
   * This method is for the initial site-user only.
   */
  public IUser createInitialExternalUser(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, IExternalUser externalUser);

  /**
   * Import a system user from Active Directory.
   */
  public ISystemUserOperationResult importSystemUserFromActiveDirectory(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, String userName);

  /**
   * Take a short domain name and calculate the full one for a known domain.
   */
  public String constructFQDNForKnownDomain(String domainName);

  /**
   * Imports a user from ActiveDirectory and associates the user with the
   * current site, under the site role given.
   */
  public IUserOperationResult importUserFromActiveDirectory(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser,
      String userName, IUser.SiteRole siteRole, Boolean grantLicenseIfRequired);

  /**
   * Save an existing external user to a site.
   */
  public IUserOperationResult importExternalUser(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, String userName, IUser.SiteRole siteRole);

  /**
   * Takes the same four arguments as the four-argument importExternalUser. Outcomes come back
   * through IUserOperationResult as the affected user plus a list of integer result codes, not as
   * an exception or a boolean.
   */
  public IUserOperationResult importThirdPartyAuthenticatedUser(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser ,String userName , IUser.SiteRole siteRole);

  /**
   * This overload of importExternalUser also accepts friendlyName, email and locale. The order of
   * the String arguments differs from createLocalUser, where friendlyName and email come before
   * the site role and locale comes last, so it is easy to swap them when calling by position.
   */
  public IUserOperationResult importExternalUser(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, String userName, IUser.SiteRole siteRole,
      String friendlyName, String email, String locale);

  /**
   * This method imports users from the specified CSV file, assigning
   * the specified auth setting and site role to all users imported. It returns the number
   * of users imported.
   */
  public int importUsersFromCsv(IAuthenticatedUser authenticatedUser, File csvUploadFile,
    SiteUserAuthSetting authSetting, IUser.SiteRole desiredSiteRole, Boolean grantLicenseIfRequired);

  /**
   * Unlike importUsersFromCsv, this takes no pending-items tracker, auth setting, site role or
   * license flag. overrideDisplayNameWithCurrentName is a boxed Boolean, so a caller can pass
   * null, and nothing in the signature says how null is treated.
   */
  public int importSystemUsersFromCsv(IAuthenticatedUser authenticatedUser, File csvUploadFile,
      Boolean overrideDisplayNameWithCurrentName);

  /**
   * Create the initial user from Active Directory.
   *
   * This method is for the initial site-user only.
   */
  public IUser importInitialUserFromActiveDirectory(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, String userName);

  /**
   * Update the site-role of the user provided.
   */
  public UserActionResultCode updateUserSiteRole(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser,
      int systemUserId, IUser.SiteRole siteRole);

  /**
   * Updates the minimum site role of a group.
   */
  public void updateGroupMinimumSiteRole(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser,
      int groupId, IUser.SiteRole minimumSiteRole);

  /**
   * Update user-site memberships at the server level.
   *
   * Sets the site membership of the users in newSiteRolesByUserId to the role given, and
   * removes the site membership for all users in userIdsToRemoveMembership.
   */
  public Collection<IUpdateSiteMembershipOperationResult> updateServerUserSiteMembership(
      IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser,
      int siteId,
      Map<Integer, IUser.SiteRole> newSiteRolesByUserId,
      Set<Integer> userIdsToRemoveMembership);

  /**
   * Change a system user's admin status.
   */
  public UserActionResultCode updateSystemUserAdminStatus(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, int adminSystemUserId, boolean isSystemAdmin);

  /**
   * Change a site user's admin status.
   */
  public UserActionResultCode updateUserAdminStatus(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, int adminUserId, boolean isSiteAdmin);

  /**
   * Adds a user to the site of the authenticated user with the given site role.
   */
  public IUserOperationResult addUserToSite(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, String userNameOrLUID, IUser.SiteRole siteRole);

  /** Make sure the current user is an explicit site user on the default site. */
  public void ensureExplicitMemberOfDefaultSite(IPendingItemsTracker pendingTracker, IAuthenticatedUser authenticatedUser);

  /**
   * Makes sure that system admins have site membership.
   */
  public void ensureSystemAdminsHaveSiteMembership(IAuthenticatedUser authenticatedUser);

  /**
   * Deletes the user.
   */
  public Set<UserActionResultCode> deleteUser(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser, int userId);

  /** Removes the site user of a system administrator. */
  @Deprecated
  public Set<UserActionResultCode> deleteSiteUserOfSystemAdmin(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, int userId);

  /**
   * Removes the site user, intended to be called only during delete site.
   */
  public void deleteUserForDeleteSite(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, int userId);

  /**
   * Removes the system user.
   */
  public Set<UserActionResultCode> deleteSystemUser(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, int systemUserId);


  /**
   * Checks the given user name and reports the scope in which it exists.
   */
  public UserNameCheckResult checkUserName(IAuthenticatedUser authenticatedUser, String userNameOrLUID);

  /**
   * Update a user's locale
   */
  public void updateUserLocale(IAuthenticatedUser authenticatedUser, int userId, String newLocale);

  /**
   * Update a user's language
   */
  public void updateUserLanguage(IAuthenticatedUser authenticatedUser, int userId, String newLanguage);

  /**
   * Update a user's start page
   */
  public void updateUserStartPage(IAuthenticatedUser authenticatedUser, int userId, String startPage);

  /**
   * Update a user's display mode (list vs thumbnail)
   */
  public void updateDisplayMode(IAuthenticatedUser authenticatedUser, IUserPref.DisplayMode mode);

  /**
   * Update a user's password.
   */
  public void updatePassword(IAuthenticatedUser authenticatedUser, int userId,
      String password, String newPassword1, String newPassword2);

  /**
   * Remove user licenses if required due to a site quota setting.
   */
  public void unlicenseUsersExceedingSiteQuota(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, int siteId);

  /** Delete system users based on a list supplied in a CSV file. */
  public DeleteUsersFromCsvResult deleteSystemUsersFromCsv(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, File csvUploadFile) throws Exception;

  /** Delete users from the current site using a CSV file. */
  public DeleteUsersFromCsvResult deleteUsersFromCsv(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, File csvUploadFile) throws Exception;

  /**
   * Updates the domain and name of a site user.
   */
  public void updateSiteUserDomain(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, int userId, String currentDomain, String currentName,
      String newDomain, String newName);

  /**
   * Initializes the internal system user.
   */
  public void initializeInternalSystemUser(IPendingItemsTracker pendingTracker,
      IAuthenticatedUser authenticatedUser);

  /**
   * Allows or denies the Guest (public user).
   */
  public void setGuestUserEnabled(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, boolean enable);

  /**
   * Updates details of an existing user and returns the updated user.
   */
  public IUser updateUser(IPendingItemsTracker pendingChangesTracker, IAuthenticatedUser authenticatedUser,
      String userName, int siteId, String friendlyName, String email,
      Boolean grantLicenseIfRequired, IUser.SiteRole siteRole, String locale);

  /** Updates a user's friendly name in the database. */
  public void updateUserFriendlyName(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, int userId, String friendlyName);

  /** Updates a user's email in the database. */
  public void updateUserEmail(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, int userId, String email);

  /**
   * Deletes a group; intended for internal use as part of the delete site workflow.
   */
  public void deleteGroupInternal(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, int groupId);

  /** Deletes a group in the database. */
  public void deleteGroup(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, int groupId);

  /**
   * Updates a group's name in the database.
   */
  public void updateGroupName(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, int groupId, String groupName);

  /**
   * Creates a local group with the given name in the site.
   */
  public IGroup createLocalGroup(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, String groupName);

  /**
   * Imports an Active Directory group into the site.
   */
  public IGroup importActiveDirectoryGroup(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, String domainName, String groupName,
      IUser.SiteRole groupMinimumSiteRole, Boolean grantLicenseIfRequired,
      ActiveDirectoryGroupSyncProgressReporter syncProgressReporter);

  /**
   * Checks whether a group in the site can be synced.
   */
  public void verifyCanSyncActiveDirectoryGroup(IAuthenticatedUser authenticatedUser, Boolean grantLicenseIfRequired, String groupName);

  /**
   * Sync an Active Directory group in the site.
   */
  public IGroup syncActiveDirectoryGroup(IPendingItemsTracker pendingChangesTracker,
    IAuthenticatedUser authenticatedUser, String domainName, String groupName,
    IUser.SiteRole groupMinimumSiteRole,  boolean keepSeatWhenLocal,
    Boolean grantLicenseIfRequired, ActiveDirectoryGroupSyncProgressReporter syncProgressReporter);

  /**
   * Sets the group membership for the users with userIds by adding and removing
   * the specified groups.
   */
  public void updateUsersGroupMembership(IPendingItemsTracker pendingChangesTracker,
      IAuthenticatedUser authenticatedUser, Set<Integer> userIds, Set<Integer> groupIdsToAdd,
      Set<Integer> groupIdsToRemove);

  // Operations on behalf of a calling user; changes to the search index are tracked by the service.

  public IUser createHiddenSiteUserForSystemAdmin(IAuthenticatedUser authenticatedUser, String siteUrlNamespace,
      SystemUserId systemUserId);

  public IUser createInitialSiteUsersAndGroups(IAuthenticatedUser authenticatedUser, int siteId);

  public IUser createInitialLocalUser(IAuthenticatedUser authenticatedUser, String userName, String friendlyName,
      String encryptedPassword, String encryptionToken);

  public IUser createInitialExternalUser(IAuthenticatedUser authenticatedUser, IExternalUser externalUser);

  public IUser importInitialUserFromActiveDirectory(IAuthenticatedUser authenticatedUser, String userName);

  public ISystemUserOperationResult createLocalSystemUser(IAuthenticatedUser authenticatedUser, String userName,
      String friendlyName, String email, String encryptedPassword, String encryptionToken);

  public IUserOperationResult importUserFromActiveDirectory(IAuthenticatedUser authenticatedUser, String userName,
      SiteRole siteRole, Boolean grantLicenseIfRequired);

  /**
   * Starts a job that adds the users of the file to the site; returns the job's id.
   */
  public int importUsersFromCsv(IAuthenticatedUser authenticatedUser, File csvUploadFile,
      SiteUserAuthSetting authSetting, SiteRole desiredSiteRole, Boolean grantLicenseIfRequired,
      ILanguageCode languageCode);

  /**
   * Starts a job that adds the users of the file to the server; returns the job's id.
   */
  public int importSystemUsersFromCsv(IAuthenticatedUser authenticatedUser, File csvUploadFile,
      Boolean systemAdmin, ILanguageCode languageCode);

  public DeleteUsersFromCsvResult deleteUsersFromCsv(IAuthenticatedUser authenticatedUser, File csvUploadFile)
      throws Exception;

  public DeleteUsersFromCsvResult deleteSystemUsersFromCsv(IAuthenticatedUser authenticatedUser, File csvUploadFile)
      throws Exception;

  /**
   * Starts a job that removes the users of the file from the site; returns the job's id.
   */
  public int deleteUsersFromCsvAsync(IAuthenticatedUser authenticatedUser, File csvUploadFile,
      ILanguageCode languageCode);

  public Set<UserActionResultCode> deleteUser(IAuthenticatedUser authenticatedUser, int userId);

  public void deleteUserForDeleteSite(IAuthenticatedUser authenticatedUser, int userId);

  public void deleteSupportUsers(IAuthenticatedUser authenticatedUser);

  public void updateSystemUserAdminStatus(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId,
      boolean isSystemAdmin);

  public void updateUserAdminStatus(IAuthenticatedUser authenticatedUser, int userId, boolean isSiteAdmin);

  public void updateUserState(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, ISystemUser.State state);

  public void updateUserFriendlyName(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, String friendlyName);

  public void updateUserEmail(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, String email);

  public void updateUserLocalTimeZoneData(IAuthenticatedUser authenticatedUser, Integer localTimeZoneOffset,
      String localTimeZoneName, boolean isAutomatic);

  public void updateSiteUserDomain(IAuthenticatedUser authenticatedUser, int userId, String domainName,
      String domainShortName, String domainFamily, String authUserId);

  public void updateUsersBasedOnCurrentLicenseStatus();

  public void initializeInternalSystemUser(IAuthenticatedUser authenticatedUser);

  public void ensureExplicitMemberOfDefaultSite(IAuthenticatedUser authenticatedUser);

  public void unlicenseUsersExceedingSiteQuota(IAuthenticatedUser authenticatedUser, int siteId);

  public void deleteGroup(IAuthenticatedUser authenticatedUser, Integer groupId);

  public void deleteGroupInternal(IAuthenticatedUser authenticatedUser, int groupId);

  public void updateGroupName(IAuthenticatedUser authenticatedUser, int groupId, String groupName);

  public void updateUsersGroupMembership(IAuthenticatedUser authenticatedUser, Set<Integer> userIds,
      Set<Integer> groupIdsToAdd, Set<Integer> groupIdsToRemove);

  public void validatePasswordResetTokenString(String tokenString);

  public int getUserImageId(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, IUser.ImageType imageType)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public Map<SystemUserId, Integer> getUserImageIdsForSystemUserIds(IAuthenticatedUser authenticatedUser,
      Collection<SystemUserId> systemUserIds, IUser.ImageType imageType)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public byte[] getUserImageData(IAuthenticatedUser authenticatedUser, Integer userImageId)
      throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

  public void updateUserImageData(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, byte[] imageData);

  public IUserOperationResult createOrAddLocalUser(IAuthenticatedUser authenticatedUser, String userName,
      String password, SiteRole siteRole);

  public IUserOperationResult importExternalUser(IAuthenticatedUser authenticatedUser, String userName,
      SiteRole siteRole, SiteUserAuthSetting authSetting);

  public ISystemUserOperationResult importSystemUserFromActiveDirectory(IAuthenticatedUser authenticatedUser,
      String userName);

  /**
   * Updates the user of the system user on the site; a null value leaves that field unchanged.
   */
  public IUser updateUser(IAuthenticatedUser authenticatedUser, String siteUrlNamespace, SystemUserId systemUserId,
      String email, String friendlyName, Boolean systemAdmin, SiteRole siteRole, String password,
      SiteUserAuthSetting authSetting);

  public void updatePassword(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId,
      String newEncryptedPassword, String oldEncryptedPassword, String encryptionKeyId);

  public void updateUserLanguage(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, String language);

  public void updateUserLocale(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, String locale);

  public void updateUserStartPage(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, String startPage);

  public void setGuestUserEnabled(IAuthenticatedUser authenticatedUser, boolean enable);

  public IGroup createLocalGroup(IAuthenticatedUser authenticatedUser, String groupName, SiteRole minimumSiteRole,
      GrantLicenseMode grantLicenseMode);

  public void updateGroupMinimumSiteRole(IAuthenticatedUser authenticatedUser, int groupId, SiteRole minimumSiteRole,
      GrantLicenseMode grantLicenseMode);

  public IGroup importActiveDirectoryGroup(IAuthenticatedUser authenticatedUser, String groupName, String domainName,
      SiteRole groupMinimumSiteRole, Boolean grantLicenseIfRequired, GrantLicenseMode grantLicenseMode,
      ActiveDirectoryGroupSyncProgressReporter syncProgressReporter);

  public IGroup syncActiveDirectoryGroup(IAuthenticatedUser authenticatedUser, String groupName, String domainName,
      SiteRole groupMinimumSiteRole, boolean keepSeatWhenLocal, Boolean grantLicenseIfRequired,
      GrantLicenseMode grantLicenseMode, ActiveDirectoryGroupSyncProgressReporter syncProgressReporter);

  /** Sends the user with this name a link to reset the password; nothing is sent for an unknown name. */
  void generatePasswordResetToken(String userName);

  /** Sets a new password (encrypted with the key keyId) with a reset token. */
  void resetPassword(String tokenString, String newEncryptedPassword, String keyId);

  /** Replaces an expired password; the old one must match. */
  void updateExpiredPassword(String userName, String newEncryptedPassword, String oldEncryptedPassword, String keyId);

  /** When the user may next try a password, after failed attempts; null when now. */
  java.util.Date getNextPasswordValidationAttemptDate(String userName);

  /** Sets the site role the group grants its members, and when it grants it. */
  void updateGroupsMinimumSiteRole(IAuthenticatedUser user, int groupId, SiteRole minimumSiteRole,
                                   GrantLicenseMode grantLicenseMode);

  void addUserToGroup(IAuthenticatedUser user, int userId, int groupId);

  void removeUserFromGroup(IAuthenticatedUser user, int userId, int groupId);

  /** Sets the site user's authentication setting by its name; the tokens issued for the one it had expire. */
  void updateUserTokenExpirationTime(IAuthenticatedUser user, Integer userId, String authSetting);

  /** Makes the system user change the password at the next sign-in. */
  void forcePasswordUpdate(IAuthenticatedUser user, SystemUserId systemUserId);

  void forcePasswordUpdateOnSiteUser(IAuthenticatedUser user, Integer siteUserId);

  /** Forgets the failed sign-in attempts of the system user, so the user may try again at once. */
  void resetLoginRateLimiting(IAuthenticatedUser user, SystemUserId systemUserId);

  void resetLoginRateLimitingOnSiteUser(IAuthenticatedUser user, Integer siteUserId);

  /**
   * Creates a local user on the caller's site; admin (when not null) makes the user a system
   * administrator, activate makes the account usable at once.
   */
  IUserOperationResult createLocalUser(IAuthenticatedUser authenticatedUser, String userName, String displayName,
                                       String email, String encryptedPassword, String keyId, SiteRole siteRole,
                                       Boolean admin, Boolean activate);

  UserActionResultCode updateUserSiteRole(IAuthenticatedUser authenticatedUser, Integer userId, SiteRole siteRole);

  /** Adds the system user to sites (site id to role) and removes it from others. */
  Collection<IUpdateSiteMembershipOperationResult> updateServerUserSiteMembership(
      IAuthenticatedUser authenticatedUser, SystemUserId systemUserId, Map<Integer, SiteRole> addToSiteRoles,
      Set<Integer> removeFromSiteIds);

  Set<UserActionResultCode> deleteSystemUser(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId);

  IUserOperationResult addUserToSite(IAuthenticatedUser authenticatedUser, String userNameOrLuid, SiteRole siteRole);
}
