/*
 * Changes one user's group membership per applyTo call, adding the user to one captured set of
 * groups and removing the user from another, through the user management component.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Sets;
import com.elverel.api.webclient.util.IWebClientOnIdActionDelegate;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

class WebClientUserAppService$5
  implements IWebClientOnIdActionDelegate
{
  final IAuthenticatedUser val$user;
  final Set val$addToGroupIdSet;
  final Set val$removeFromGroupIdSet;
  final WebClientUserAppService this$0;

  WebClientUserAppService$5(WebClientUserAppService this$0, IAuthenticatedUser user, Set addToGroupIdSet, Set removeFromGroupIdSet)
  {
    this.this$0 = this$0;
    this.val$user = user;
    this.val$addToGroupIdSet = addToGroupIdSet;
    this.val$removeFromGroupIdSet = removeFromGroupIdSet;
  }

  public void applyTo(Integer userId)
    throws Exception
  {
    // The single id is wrapped in a new one-element HashSet because the service takes a set of
    // user ids; the same add and remove sets are reused for every id.
    this.this$0.m_userManagementService.updateUsersGroupMembership(this.val$user, Sets.newHashSet(new Integer[] { userId }), this.val$addToGroupIdSet, this.val$removeFromGroupIdSet);
  }
}
