/*
 * Lets around advice proceed into addUsersToSite_aroundBody60 using the arguments captured at
 * construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure61 extends AroundClosure {
   public WebClientUserAppService$AjcClosure61(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Reads service, user, list, string and join point from state[0] to state[4]; the run
      // argument plays no part.
      return WebClientUserAppService.addUsersToSite_aroundBody60((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (String)state[3], (JoinPoint)state[4]);
   }
}
