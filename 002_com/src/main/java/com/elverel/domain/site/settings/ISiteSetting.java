package com.elverel.domain.site.settings;

import com.elverel.domain.site.entity.Site;

/**
 * Interface for site specific settings
 */
public interface ISiteSetting
{
  /**
   * Verify that the parameters match required values.
   *
   * @param site the site that the settings will be applied to
   * @param isExistingSite set to true if the site already exists. False if it is being created
   */
  void validateAndSanitize(Site site, boolean isExistingSite);

  /**
   * Update the provided site with this setting
   * @param site site to apply the setting to
   */
  void saveSetting(Site site);
}
