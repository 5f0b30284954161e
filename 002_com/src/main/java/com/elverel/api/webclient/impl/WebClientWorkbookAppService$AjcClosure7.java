/*
 * Lets around advice proceed into getWorkbookActions with the request context and the other values
 * stored at construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.remoting.IRequestContext;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientWorkbookAppService$AjcClosure7 extends AroundClosure {

   public WebClientWorkbookAppService$AjcClosure7(Object[] args) {
      super(args);
   }

   /**
    * The slot layout matches the getViewActions closure: service, request context, user, string,
    * join point. A different order would fail at the casts.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return WebClientWorkbookAppService.getWorkbookActions_aroundBody6((WebClientWorkbookAppService)state[0], (IRequestContext)state[1], (IAuthenticatedUser)state[2], (String)state[3], (JoinPoint)state[4]);
   }
}
