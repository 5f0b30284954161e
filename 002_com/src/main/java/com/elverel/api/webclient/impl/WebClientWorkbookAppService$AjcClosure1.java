/*
 * Lets around advice proceed into the getWorkbooks body by replaying the arguments held in its
 * state array.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientWorkbookAppService$AjcClosure1 extends AroundClosure {

   /**
    * The array given here becomes the state that run reads, so it must already be in the layout
    * run expects.
    */
   public WebClientWorkbookAppService$AjcClosure1(Object[] args) {
      super(args);
   }

   /**
    * Ignores args and reads the stored array: slot 0 is the service, slots 1 to 5 are the call
    * arguments and slot 6 is the join point. A mismatched layout fails with ClassCastException.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return WebClientWorkbookAppService.getWorkbooks_aroundBody0((WebClientWorkbookAppService)state[0], (IAuthenticatedUser)state[1], (PagingParams)state[2], (FilterParams)state[3], (List)state[4], (List)state[5], (JoinPoint)state[6]);
   }
}
