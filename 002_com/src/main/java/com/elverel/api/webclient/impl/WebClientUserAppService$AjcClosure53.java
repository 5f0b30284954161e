/*
 * Lets around advice proceed into deleteServerUsers_aroundBody52 with the captured service, user,
 * list and join point.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure53 extends AroundClosure {
   public WebClientUserAppService$AjcClosure53(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The body's return value goes back unchanged to the advice that called proceed.
      return WebClientUserAppService.deleteServerUsers_aroundBody52((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
   }
}
