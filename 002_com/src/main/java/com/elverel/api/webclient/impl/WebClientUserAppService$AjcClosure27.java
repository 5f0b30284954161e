/*
 * Lets around advice proceed into updateUsersAdminStatus_aroundBody26, returning whatever that
 * body returns.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientUserAppService$AjcClosure27 extends AroundClosure {
   public WebClientUserAppService$AjcClosure27(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Order matters: state[0] service, state[1] user, state[2] list, state[3] boxed flag unboxed
      // by Conversions.booleanValue, state[4] join point.
      return WebClientUserAppService.updateUsersAdminStatus_aroundBody26((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
   }
}
