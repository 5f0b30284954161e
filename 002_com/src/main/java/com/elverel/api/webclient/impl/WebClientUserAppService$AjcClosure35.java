/*
 * Lets around advice proceed into resetLoginRateLimiting_aroundBody34 with the arguments stored at
 * construction and returns the body's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure35 extends AroundClosure {
   public WebClientUserAppService$AjcClosure35(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Uses this.state rather than the run argument, so each call replays the originally captured
      // values.
      return WebClientUserAppService.resetLoginRateLimiting_aroundBody34((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
   }
}
