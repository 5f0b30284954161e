/*
 * Replays a captured call into updateUserEmail_aroundBody42 for around advice; the target is void.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure43 extends AroundClosure {
   public WebClientUserAppService$AjcClosure43(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Arguments come from the constructor's array in call order, with the join point in the
      // final slot, state[4].
      WebClientUserAppService.updateUserEmail_aroundBody42((WebClientUserAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
