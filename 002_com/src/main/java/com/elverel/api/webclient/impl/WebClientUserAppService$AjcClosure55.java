/*
 * Replays a captured call into createLocalUser_aroundBody54, the widest of these closures with
 * eleven state slots.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure55 extends AroundClosure {
   public WebClientUserAppService$AjcClosure55(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The two flags stay boxed Booleans, so a null slot reaches the body as null instead of
      // failing an unboxing here.
      return WebClientUserAppService.createLocalUser_aroundBody54((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (String)state[4], (String)state[5], (String)state[6], (String)state[7], (Boolean)state[8], (Boolean)state[9], (JoinPoint)state[10]);
   }
}
