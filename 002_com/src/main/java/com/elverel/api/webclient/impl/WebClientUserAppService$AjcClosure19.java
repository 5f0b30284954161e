/*
 * Lets around advice proceed into validatePasswordResetToken_aroundBody18 with the service
 * instance, a string and the join point held in state.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure19 extends AroundClosure {
   public WebClientUserAppService$AjcClosure19(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientUserAppService.validatePasswordResetToken_aroundBody18((WebClientUserAppService)state[0], (String)state[1], (JoinPoint)state[2]);
      // The body is void, so null is handed back.
      return null;
   }
}
