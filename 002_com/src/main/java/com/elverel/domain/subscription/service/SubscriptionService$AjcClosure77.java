/*
 * AroundClosure that lets AspectJ around advice proceed into the body of
 * setSubscriptionContentHasUserReferences.
 */
package com.elverel.domain.subscription.service;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure77 extends AroundClosure {
   public SubscriptionService$AjcClosure77(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Both arguments are primitives, so Conversions unboxes state slots 1 and 2 into an int and
      // a boolean; null is returned afterwards.
      SubscriptionService.setSubscriptionContentHasUserReferences_aroundBody76((SubscriptionService)args[0], Conversions.intValue(state[1]), Conversions.booleanValue(state[2]));
      return null;
   }
}
