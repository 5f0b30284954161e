/*
 * Replays a captured call to updateServerUsersSiteMembership_aroundBody50 for around advice,
 * returning its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure51 extends AroundClosure {
   public WebClientUserAppService$AjcClosure51(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Three raw lists follow the user in state[2] through state[4]; the casts cannot tell them
      // apart, so slot order alone decides which is which.
      return WebClientUserAppService.updateServerUsersSiteMembership_aroundBody50((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (List)state[3], (List)state[4], (JoinPoint)state[5]);
   }
}
