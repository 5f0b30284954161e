/*
 * Lets around advice proceed into moveWorkbooksToProject with the values stored at construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientWorkbookAppService$AjcClosure9 extends AroundClosure {

   public WebClientWorkbookAppService$AjcClosure9(Object[] args) {
      super(args);
   }

   /**
    * Slot 2 is a single string and slot 3 is a list, the same shape as setWorkbooksOwner. Slot 4
    * is the join point.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return WebClientWorkbookAppService.moveWorkbooksToProject_aroundBody8((WebClientWorkbookAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (List)state[3], (JoinPoint)state[4]);
   }
}
