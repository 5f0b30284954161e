/*
 * Lets around advice proceed into getWorkbookDataFreshnessPolicy with the values stored at
 * construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientWorkbookAppService$AjcClosure5 extends AroundClosure {

   public WebClientWorkbookAppService$AjcClosure5(Object[] args) {
      super(args);
   }

   /**
    * The slots hold the service, the user, one string and the join point, read from this.state
    * rather than args.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return WebClientWorkbookAppService.getWorkbookDataFreshnessPolicy_aroundBody4((WebClientWorkbookAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
   }
}
