/*
 * Carries a requested time zone setting, which must be non-null at construction. Validation
 * rejects a zone that is not in SiteTimeZoneProvider's supported set unless the default zone is
 * requested. Saving copies the zone onto the site.
 */
package com.elverel.domain.site.settings;

import com.google.common.base.Preconditions;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.site.TimeZoneSetting;
import com.elverel.domain.site.entity.Site;
import com.elverel.domain.site.errorcodes.SiteErrorCode;

public class TimeZoneSiteSetting implements ISiteSetting
{
  private final TimeZoneSetting m_setting;

  public TimeZoneSiteSetting(TimeZoneSetting setting)
  {
    Preconditions.checkNotNull(setting);
    this.m_setting = setting;
  }

  public TimeZoneSetting getSetting()
  {
    return m_setting;
  }

  @Override
  public void validateAndSanitize(Site site, boolean isExistingSite)
  {
    // When useDefaultTimeZone is true the zone is not checked, and saveSetting still writes
    // whatever getTimeZone returns.
    if (!m_setting.useDefaultTimeZone() && !SiteTimeZoneProvider.isTimeZoneSupported(m_setting.getTimeZone()))
    {
      throw new InvalidParameterException(SiteErrorCode.INVALID_TIME_ZONE,
              String.format("time zone '%s' is not supported", m_setting.getTimeZone()));
    }
  }

  @Override
  public void saveSetting(Site site)
  {
    site.setTimeZone(m_setting.getTimeZone());
  }

}
