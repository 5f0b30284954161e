/*
 * Replays a captured call into updateGroupsMinimumSiteRole_aroundBody48 when around advice
 * proceeds and returns its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure49 extends AroundClosure {
   public WebClientUserAppService$AjcClosure49(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Six slots: service, user, list, two strings in call order, then the join point at
      // state[5].
      return WebClientUserAppService.updateGroupsMinimumSiteRole_aroundBody48((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (String)state[3], (String)state[4], (JoinPoint)state[5]);
   }
}
