/*
 * Lets around advice proceed into hideViews with the four values stored at construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientWorkbookAppService$AjcClosure35 extends AroundClosure {

   public WebClientWorkbookAppService$AjcClosure35(Object[] args) {
      super(args);
   }

   /**
    * Casts the service, user, list and join point from slots 0 to 3 and returns the body's result.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return WebClientWorkbookAppService.hideViews_aroundBody34((WebClientWorkbookAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
   }
}
