/*
 * Lets around advice proceed into changeUserPassword_aroundBody28, taking the service, user, four
 * strings and the join point from the captured state array.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure29 extends AroundClosure {
   public WebClientUserAppService$AjcClosure29(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientUserAppService.changeUserPassword_aroundBody28((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (String)state[4], (String)state[5], (JoinPoint)state[6]);
      // Nothing comes back from the void body, so the closure returns null.
      return null;
   }
}
