/*
 * Lets around advice proceed into updateUsersSiteRole_aroundBody46, returning that body's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure47 extends AroundClosure {
   public WebClientUserAppService$AjcClosure47(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Same slot layout as the closure that calls updateUsersSiteRole_aroundBody44: service,
      // user, list, string, join point; only the target body differs.
      return WebClientUserAppService.updateUsersSiteRole_aroundBody46((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (String)state[3], (JoinPoint)state[4]);
   }
}
