/*
 * Lets around advice proceed into getViewByPath with the values stored at construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientWorkbookAppService$AjcClosure29 extends AroundClosure {

   public WebClientWorkbookAppService$AjcClosure29(Object[] args) {
      super(args);
   }

   /**
    * Uses the same slot layout as the getView closure: service, user, string, two Integers, join
    * point. The body's result is returned unchanged.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return WebClientWorkbookAppService.getViewByPath_aroundBody28((WebClientWorkbookAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (Integer)state[3], (Integer)state[4], (JoinPoint)state[5]);
   }
}
