/*
 * Lets around advice proceed into deleteWorkbooks with the four values stored at construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientWorkbookAppService$AjcClosure13 extends AroundClosure {

   public WebClientWorkbookAppService$AjcClosure13(Object[] args) {
      super(args);
   }

   /**
    * Reads this.state rather than args. Slot 0 must be the service and slot 3 the join point, with
    * the user and the list between them.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return WebClientWorkbookAppService.deleteWorkbooks_aroundBody12((WebClientWorkbookAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
   }
}
