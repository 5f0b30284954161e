package com.elverel.domain.licensing;

/**
 * The Interface IServerLicenseHelper.
 * 
 */
public interface IServerLicenseHelper {
  /**
   * Check that we have a valid license set.
   *
   * @param systemStoppedCheckInDays
   *          system stopped check in days
   *
   * @return true, if license does not actually need checking
   */
  boolean checkLicenseWithRetry(int systemStoppedCheckInDays);

}
