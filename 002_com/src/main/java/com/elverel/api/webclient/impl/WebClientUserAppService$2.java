/*
 * Applies one authentication setting, given as a string, to each user id passed to applyTo,
 * through the owning service's SAML configuration component.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.util.IWebClientOnIdActionDelegate;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.SiteUserAuthSetting;

class WebClientUserAppService$2
  implements IWebClientOnIdActionDelegate
{
  final IAuthenticatedUser val$user;
  final String val$authSettingString;
  final WebClientUserAppService this$0;

  WebClientUserAppService$2(WebClientUserAppService this$0, IAuthenticatedUser user, String authSettingString)
  {
    this.this$0 = this$0;
    this.val$user = user;
    this.val$authSettingString = authSettingString;
  }

  public void applyTo(Integer userId)
    throws Exception
  {
    // The string is converted with getSiteUserAuthSetting on every call rather than once, so the
    // conversion runs per user id; anything it throws leaves applyTo.
    this.this$0.m_siteSAMLConfigurationService.setUserAuthSetting(this.val$user, userId, SiteUserAuthSetting.getSiteUserAuthSetting(this.val$authSettingString));
  }
}
