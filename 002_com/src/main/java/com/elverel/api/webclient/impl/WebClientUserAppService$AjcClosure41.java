/*
 * Lets around advice proceed into updateUserDisplayName_aroundBody40 with the service, user, two
 * strings and join point held in state.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure41 extends AroundClosure {
   public WebClientUserAppService$AjcClosure41(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientUserAppService.updateUserDisplayName_aroundBody40((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (JoinPoint)state[4]);
      // The body is void, so proceed sees null.
      return null;
   }
}
