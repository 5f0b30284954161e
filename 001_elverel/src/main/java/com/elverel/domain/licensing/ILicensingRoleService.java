package com.elverel.domain.licensing;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ILicensingRole;
import com.elverel.domain.user.SystemUserId;

import java.util.Map;
import java.util.Set;

/**
 * The Interface ILicensingRoleService.
 *
 */
public interface ILicensingRoleService {
  /**
   * Ensure free licenses exist. Takes the number of licenses required.
   *
   * @param requiredFreeInteractorRoleCount
   *          the number of free licensing roles required
   */
  void ensureFreeLicenses(int requiredFreeInteractorRoleCount);

  /**
   * Checks for free.
   *
   * @param roleType
   *          the role enum type
   * @return true, if successful
   */
  boolean hasFree(LicenseRoleType roleType);

  /**
   * This method will try to fix any license mismatches in the system.
   *
   * @param userId
   *          - Ensures that we don't try to modify this user's role. That is the responsibility of
   *          the calling method.
   */
  void resolveInvalidLicenses(int userId);

  /**
   * Finds the ILicensingRole object that corresponds with the provided role.
   *
   * @param roleType
   *          the role enum type
   * @return the ILicensingRole pojo for this role
   */
  ILicensingRole findByRole(LicenseRoleType roleType);

  /**
   * Returns the number of used licenses with the given role type.
   *
   * @param roleType
   *          specify the licensing role type
   * @return the number of used licenses with this role id
   */
  int getUsed(LicenseRoleType roleType);

  /**
   * Returns true if the role we are trying to move to has free
   * license capacity.  Ignore the original role
   * @param originalLicensingRoleType - Original role
   * @param newLicensingRoleType - newly assigned role
   * @return  returns true if role has free capacity
   */
  boolean hasCapacity(LicenseRoleType originalLicensingRoleType, LicenseRoleType newLicensingRoleType);

  /**
   * Returns true if the role we are trying to move to has free
   * license capacity.  Ignore the original role
   * @param originalLicensingRole - Original role
   * @param newLicensingRole - newly assigned role
   * @return  returns true if role has free capacity
   */
  boolean hasCapacity(ILicensingRole originalLicensingRole, ILicensingRole newLicensingRole);

  /**
   * if systemadmin is disabled (not activated), make sure we have a user to pick from OR a
   * functional client level to switch to
   *
   * @param userId
   *          - User to Exclude
   *
   * @return true if there is capacity for the new system admin
   */
  boolean canAssignSystemAdminLicenseRole(int userId);

  /**
   * Get the maximum licensing role level a user may be assigned (i.e., not upgrade
   * permanently to viewer, not upgrade to systemadmin if capacity is 0, etc)
   *
   * @param userId
   *          - UserId
   *
   * @return the license role if the user had that level with nothing else changed,
   *         null if the role has undefined capacity (i.e., unlimited, like unlicensed)
   */
  public ILicensingRole getMaxLicensingRoleForUser(int userId);

  /**
   * Gets number of available licenses, which is:
   * capacity - number used
   * @return the number of available licenses
   */
  int getNumberOfAvailableLicenses();

  /**
   * Gets systemadmin license role
   * @return system admin ILicensingRole
   */
  ILicensingRole getSystemAdminLicenseRole();

  /** How many users of the site hold the licensing role. */
  long getSiteUsersCountByLicensingRole(IAuthenticatedUser user, int siteId, LicensingRoleType licensingRoleType);

  /** How many system users hold the licensing role on any site. */
  long getTotalSystemUsersCountByLicensingRole(IAuthenticatedUser user, LicensingRoleType licensingRoleType);

  /** The seats of the tier that a legacy online site was given, or null when it has none recorded. */
  Integer getTierCapacityForOnlineLegacySite(LicensingRoleType licensingRoleType, int siteId);

  /** Whether the site's use of licenses is checked against its own capacity. */
  boolean isSiteCapacityCheckEnabled(IAuthenticatedUser user, int siteId);

  /** Makes sure a license is free for a system administrator; throws when there is none. */
  void ensureFreeSystemAdminLicense(IAuthenticatedUser user);

  /** The licensing role of each of the given system users. */
  Map<SystemUserId, LicensingRoleType> getLicensingRoleBatch(IAuthenticatedUser user, Set<SystemUserId> systemUserIds);

  /** The seats of the role that the server's license grants; 0 when the license grants none. */
  int getServerLicenseCapacityForRole(LicensingRoleType licensingRoleType);

  /** Whether the server is licensed by cores rather than by users. */
  boolean hasCoreLicense();

  /** The number of user licenses the server's license grants. */
  int getTotalNumberOfLicenses();

  /** Unlicenses the site's users beyond the site's license capacity. */
  void unlicenseUsersExceedingSiteLicenseCapacity(IAuthenticatedUser user, int siteId);
}
