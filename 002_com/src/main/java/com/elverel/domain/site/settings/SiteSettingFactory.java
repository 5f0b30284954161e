/*
 * Turns site admin parameters into the list of settings to validate and save. It adds a commenting
 * setting whenever parameters are given, and a time zone setting only when one is present.
 */
package com.elverel.domain.site.settings;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.site.SiteAdminSiteParams;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public final class SiteSettingFactory
{

  @Nonnull
  public static List<ISiteSetting> getSiteSettings(SiteAdminSiteParams siteParams)
  {
    List<ISiteSetting> siteSettingList = new ArrayList<>();

    // Null parameters give an empty list rather than null, which keeps the @Nonnull return.
    if (siteParams != null)
    {
      siteSettingList.add(getCommentingSettings(siteParams));

      if(siteParams.getTimeZoneSetting() != null)
      {
        siteSettingList.add(new TimeZoneSiteSetting(siteParams.getTimeZoneSetting()));
      }
    }
    return siteSettingList;
  }

  @Nonnull
  @VisibleForTesting
  static CommentingSiteSetting getCommentingSettings(@Nonnull SiteAdminSiteParams siteParams)
  {
    return new CommentingSiteSetting(siteParams.isCommentingEnabled(), siteParams.isCommentingMentionsEnabled());
  }
}
