package com.elverel.domain.usernotifications.servicehooks;

/**
 * Interface that allows for checking whether a feature is turned on and should be used.
 */
public interface IFeatureFlagChecker {

  /**
   * Checks whether a feature is active
   *
   * @param feature The feature to check
   * @return Whether the feature is active
   */
  boolean isFeatureActive(String feature);

  /**
   * Checks whether a feature is active on a specific site
   *
   * @param feature The feature to check
   * @param siteId The site ID to check on
   * @return Whether the feature is active on the given site
   */

  default boolean isFeatureActive(String feature, int siteId) {
    // Implementations that don't override this report every feature as active on every site; this
    // default does not fall back to isFeatureActive(feature).
    return true;
  }

  /**
   * Checks whether a feature is active on a specific site and for a specific user
   *
   * @param feature The feature to check
   * @param siteId The site ID to check on
   * @param userId The user id to check for
   * @return Whether the feature is active on the given site and for the given user
   */
  default boolean isFeatureActive(String feature, int siteId, int userId) {
    // Same as the site overload: unless overridden, this reports true for any feature, site and
    // user.
    return true;
  }
}
