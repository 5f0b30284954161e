/*
 * Binds one group-minimum-site-role change to the per-id callback interface, so that a caller can
 * apply it to each group id in turn through the owning service's user management component.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.util.IWebClientOnIdActionDelegate;
import com.elverel.domain.user.GrantLicenseMode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.SiteRole;

class WebClientUserAppService$1
  implements IWebClientOnIdActionDelegate
{
  /**
   * The acting user, role and grant mode are captured once and shared by every applyTo call on
   * this instance.
   */
  final IAuthenticatedUser val$user;
  final SiteRole val$siteRole;
  final GrantLicenseMode val$grantLicenseMode;
  final WebClientUserAppService this$0;

  WebClientUserAppService$1(WebClientUserAppService this$0, IAuthenticatedUser user, SiteRole siteRole, GrantLicenseMode grantLicenseMode)
  {
    this.this$0 = this$0;
    this.val$user = user;
    this.val$siteRole = siteRole;
    this.val$grantLicenseMode = grantLicenseMode;
  }

  public void applyTo(Integer groupId)
    throws Exception
  {
    // Each call changes only the one group id passed in; any exception from the service propagates
    // to whoever iterates the ids.
    this.this$0.m_userManagementService.updateGroupMinimumSiteRole(this.val$user, groupId, this.val$siteRole, this.val$grantLicenseMode);
  }
}
