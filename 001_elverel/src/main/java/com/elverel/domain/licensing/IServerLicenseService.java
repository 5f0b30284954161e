package com.elverel.domain.licensing;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * The Interface IServerLicenseService.
 * 
 */
public interface IServerLicenseService extends IServerProductKeyService {

  /**
   * Performs the periodic license check.
   *
   * @param period            the check period
   * @param useActiveProcessors use active processors
   * @param overrideCores            user specified number of cores
   * @return true on success
   */
  boolean periodicCheck(Integer period, boolean useActiveProcessors, Integer overrideCores);

  /**
   * Gets the total allocated cores.
   * 
   * @return the total allocated cores
   */
  int totalAllocatedCores();

  /**
   * Checks if a license is needed.
   * 
   * @return true if need license
   */
  boolean needLicense();

  /**
   * Returns a list of all core license entries.
   *
   * @return a list of all core license entries
   */
  List<ICoreLicense> getAllCoreLicenses();

  /**
   * Validates core licensing machine database entries against current database.
   */
  void validateLicenseDatabase();

  /**
   * Sets up the licensing library for a license check alone (the check-license program).
   */
  void initializeForCheckLicense();

  /**
   * Checks that a valid license is in force, asking again up to maxRetries more times.
   *
   * @param maxRetries how many times to ask again after a failed check
   * @param logLevel   how much to log about the check (Level.OFF for nothing beyond failures)
   * @return true if licensed
   */
  boolean checkLicenseWithRetry(Integer maxRetries, Level logLevel);

  /**
   * Checks that a valid license is in force, asking again up to maxRetries more times.
   *
   * @param maxRetries how many times to ask again after a failed check
   * @return true if licensed
   */
  boolean checkLicenseWithRetry(int maxRetries);

  /**
   * Whether the last license check found a valid license.
   *
   * @return true if licensed
   */
  boolean isLicensed();

  /**
   * Whether the license in force includes the IT management bundle.
   *
   * @return true only when the licensing library confirms it
   */
  boolean hasITManagementBundle();

  /**
   * Whether the license in force includes on-premise governance.
   *
   * @return true only when the licensing library confirms it
   */
  boolean hasOnPremiseGovernanceEnabled();

  /**
   * Whether identity-based activation usage is reported for the site.
   *
   * @param siteLuid the site
   * @param siteIdentityBasedActivationEnabled whether the site has identity-based activation turned on
   * @return true only when the site has it on and the licensing library confirms the license allows it
   */
  boolean isIdentityBasedActivationReportingEnabled(String siteLuid, boolean siteIdentityBasedActivationEnabled);

  /**
   * Whether identity-based activation usage is reported for the user on the site.
   *
   * @return true only when the site has it on and the licensing library confirms the license allows it
   */
  boolean isIdentityBasedActivationReportingEnabled(String userLuid, String siteLuid,
                                                    boolean siteIdentityBasedActivationEnabled);


  /**
   * Whether the license in force includes flows.
   *
   * @return true only when the licensing library confirms it
   */
  boolean hasFlowsEnabled();

  /**
   * Whether the license in force includes cataloging.
   *
   * @return true only when the licensing library confirms it
   */
  boolean hasCatalogingEnabled();

  /**
   * Whether the license in force allows configuring extract queries.
   *
   * @return true only when the licensing library confirms it
   */
  boolean hasExtractQueryConfigurationEnabled();

  /** Whether the license in force grants creator (author) seats. */
  boolean hasAuthorCapacity();

  /** Whether the license in force grants viewer (basic) seats. */
  boolean hasBasicCapacity();

  /** The licenses known to the licensing library, one per serial. */
  Map<String, ILicenseInfo> lookupCapacitiesAndFilterDuplicates();

  /** The server's licenses key by key; only administrators may ask. */
  IServerLicenseCapacityDetailed getServerLicenseInfo(com.elverel.domain.user.IAuthenticatedUser user);

  /** The capacity of all the server's licenses together; only administrators may ask. */
  IServerLicenseCapacityCombined getServerLicenseInfoCached(com.elverel.domain.user.IAuthenticatedUser user);

  /** The core-license records; only administrators may ask. */
  List<ICoreLicense> getAllCoreLicenses(com.elverel.domain.user.IAuthenticatedUser user);

  /** Whether the license in force lets the named power tool be used. */
  PowerToolLicenseInfo getPowerToolsLicenseInfo(com.elverel.domain.user.IAuthenticatedUser user, String product);

  /** Reports to the licensing library that an external product (power tool) is used with this server. */
  void registerExternalProduct(String id, String product, String productVersion);

  /**
   * Whether identity-based activation is on for the user on the site.
   *
   * @return true only when the site has it on and the licensing library confirms the license allows it
   */
  boolean isIdentityBasedActivationEnabled(String userLuid, String siteLuid, boolean siteIdentityBasedActivationEnabled);

  /** Answers a desktop client's request for authorization to run. */
  AuthorizeToRunResult requestAuthorizationToRun(com.elverel.domain.user.IAuthenticatedUser user,
                                                 AuthorizationToRunDTO authorizationToRun);
}
