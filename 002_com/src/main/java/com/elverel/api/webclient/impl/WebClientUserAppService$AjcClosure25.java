/*
 * Carries the arguments of one intercepted call so around advice can proceed into
 * updateServerUsersAdminStatus_aroundBody24 and get its result back.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientUserAppService$AjcClosure25 extends AroundClosure {
   public WebClientUserAppService$AjcClosure25(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The flag sits boxed in state[3]; Conversions.booleanValue unboxes it to the primitive
      // boolean the body expects.
      return WebClientUserAppService.updateServerUsersAdminStatus_aroundBody24((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
   }
}
