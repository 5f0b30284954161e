/*
 * Lets around advice proceed into generatePasswordResetToken_aroundBody16 using the arguments
 * captured when the closure was built.
 */
package com.elverel.api.webclient.impl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientUserAppService$AjcClosure17 extends AroundClosure {
   public WebClientUserAppService$AjcClosure17(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      WebClientUserAppService.generatePasswordResetToken_aroundBody16((WebClientUserAppService)state[0], (String)state[1], (JoinPoint)state[2]);
      // The body returns nothing, so proceed yields null.
      return null;
   }
}
