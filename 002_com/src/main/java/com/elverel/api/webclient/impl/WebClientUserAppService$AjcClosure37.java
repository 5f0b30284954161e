/*
 * Replays a captured call into resetLoginRateLimitingOnSiteUsers_aroundBody36 when around advice
 * proceeds.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure37 extends AroundClosure {
   public WebClientUserAppService$AjcClosure37(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots are service, user, list and join point in that order; the body's return value is
      // passed straight back to the advice.
      return WebClientUserAppService.resetLoginRateLimitingOnSiteUsers_aroundBody36((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
   }
}
