/*
 * Lets around advice proceed into getView with the values stored at construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientWorkbookAppService$AjcClosure27 extends AroundClosure {

   public WebClientWorkbookAppService$AjcClosure27(Object[] args) {
      super(args);
   }

   /**
    * The two Integer slots are passed on as boxed objects without unboxing, so null values reach
    * the body as null. Slot 5 is the join point.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return WebClientWorkbookAppService.getView_aroundBody26((WebClientWorkbookAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (Integer)state[3], (Integer)state[4], (JoinPoint)state[5]);
   }
}
