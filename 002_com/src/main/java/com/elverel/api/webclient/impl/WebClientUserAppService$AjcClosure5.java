/*
 * Lets around advice proceed into createLocalServerUserWithoutPassword_aroundBody4 and returns
 * that body's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure5 extends AroundClosure {
   public WebClientUserAppService$AjcClosure5(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Three strings sit between the user and the join point; changing their order in state would
      // pass them to the wrong parameters without any error.
      return WebClientUserAppService.createLocalServerUserWithoutPassword_aroundBody4((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (String)state[4], (JoinPoint)state[5]);
   }
}
