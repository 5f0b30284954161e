/*
 * Lets around advice proceed into getHasScriptCalc and hands back its boolean result as an object.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientWorkbookAppService$AjcClosure41 extends AroundClosure {

   public WebClientWorkbookAppService$AjcClosure41(Object[] args) {
      super(args);
   }

   /**
    * The body returns a primitive boolean, but run must return Object, so
    * Conversions.booleanObject boxes it. Slot 3 is the join point.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return Conversions.booleanObject(WebClientWorkbookAppService.getHasScriptCalc_aroundBody40((WebClientWorkbookAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]));
   }
}
