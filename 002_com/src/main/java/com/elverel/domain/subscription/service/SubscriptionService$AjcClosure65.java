/*
 * AroundClosure that lets AspectJ around advice proceed into the body of
 * hasUnderlyingWorkbookBeenUpdated and return its boolean result boxed.
 */
package com.elverel.domain.subscription.service;

import java.util.Date;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure65 extends AroundClosure {
   public SubscriptionService$AjcClosure65(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The service comes from args[0]; the int and Date arguments are read from state slots 1 and
      // 2.
      return Conversions
         .booleanObject(SubscriptionService.hasUnderlyingWorkbookBeenUpdated_aroundBody64((SubscriptionService)args[0], Conversions.intValue(state[1]), (Date)state[2]));
   }
}
