/*
 * Lets around advice proceed into forcePasswordUpdate_aroundBody30 and returns its result
 * unchanged.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure31 extends AroundClosure {
   public WebClientUserAppService$AjcClosure31(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The list is cast raw, so its element type is not checked here; only the slot order of
      // service, user, list and join point is.
      return WebClientUserAppService.forcePasswordUpdate_aroundBody30((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
   }
}
