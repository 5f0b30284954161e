package com.elverel.domain.licensing;

import java.util.List;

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

}
