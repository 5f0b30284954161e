/*
 * Replays one captured call into createLocalServerUser_aroundBody2 when around advice proceeds,
 * and returns its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure3 extends AroundClosure {
   public WebClientUserAppService$AjcClosure3(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Needs eight slots: service, user, five strings in call order, then the join point; a
      // shorter array throws ArrayIndexOutOfBoundsException.
      return WebClientUserAppService.createLocalServerUser_aroundBody2((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (String)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]);
   }
}
