/*
 * Deletes each group id handed to applyTo through the user management component, acting as the
 * captured user.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.util.IWebClientOnIdActionDelegate;
import com.elverel.domain.user.IAuthenticatedUser;

class WebClientUserAppService$4
  implements IWebClientOnIdActionDelegate
{
  final IAuthenticatedUser val$user;
  final WebClientUserAppService this$0;

  WebClientUserAppService$4(WebClientUserAppService this$0, IAuthenticatedUser user)
  {
    this.this$0 = this$0;
    this.val$user = user;
  }

  public void applyTo(Integer groupId)
    throws Exception
  {
    // There is no check or catch here; a failing delete surfaces as the Exception declared on
    // applyTo.
    this.this$0.m_userManagementService.deleteGroup(this.val$user, groupId);
  }
}
