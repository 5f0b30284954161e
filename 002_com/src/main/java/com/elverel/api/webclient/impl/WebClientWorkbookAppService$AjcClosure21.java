/*
 * Lets around advice proceed into setWorkbooksOwner with the values stored at construction.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientWorkbookAppService$AjcClosure21 extends AroundClosure {

   public WebClientWorkbookAppService$AjcClosure21(Object[] args) {
      super(args);
   }

   /**
    * Slot 2 is a single string and slot 3 is a list, unlike the tag closures, which take two
    * lists. Slot 4 is the join point.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return WebClientWorkbookAppService.setWorkbooksOwner_aroundBody20((WebClientWorkbookAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (List)state[3], (JoinPoint)state[4]);
   }
}
