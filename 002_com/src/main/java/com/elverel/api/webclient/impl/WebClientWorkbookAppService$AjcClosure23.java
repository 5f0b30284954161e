/*
 * Lets around advice proceed into setDisplayTabs, unboxing its boolean flag from the stored state.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientWorkbookAppService$AjcClosure23 extends AroundClosure {

   public WebClientWorkbookAppService$AjcClosure23(Object[] args) {
      super(args);
   }

   /**
    * Slot 3 holds the flag as an object because state is an Object array. Conversions.booleanValue
    * turns it back into a primitive before the call.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      return WebClientWorkbookAppService.setDisplayTabs_aroundBody22((WebClientWorkbookAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
   }
}
