/*
 * Lets around advice proceed into createLocalUserWithSiteSamlAuth_aroundBody56 and returns its
 * result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure57 extends AroundClosure {
   public WebClientUserAppService$AjcClosure57(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots: service, user, five strings, a boxed Boolean at state[7], join point at state[8];
      // no unboxing happens here, unlike the closures using Conversions.booleanValue.
      return WebClientUserAppService.createLocalUserWithSiteSamlAuth_aroundBody56((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (String)state[4], (String)state[5], (String)state[6], (Boolean)state[7], (JoinPoint)state[8]);
   }
}
