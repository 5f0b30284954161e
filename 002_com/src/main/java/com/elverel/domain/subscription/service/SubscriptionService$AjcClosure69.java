/*
 * AroundClosure through which AspectJ around advice proceeds into the body of
 * updateMostRecentSubscriptionRunResult, a call with no result.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure69 extends AroundClosure {
   public SubscriptionService$AjcClosure69(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Arguments come from state slots 1 to 6 in order: the user, two ints unboxed by
      // Conversions.intValue, a Boolean cast without unboxing so null passes through, a String and
      // a Date.
      SubscriptionService
         .updateMostRecentSubscriptionRunResult_aroundBody68(
            (SubscriptionService)args[0],
            (IAuthenticatedUser)state[1],
            Conversions.intValue(state[2]),
            Conversions.intValue(state[3]),
            (Boolean)state[4],
            (String)state[5],
            (Date)state[6]
         );
      // The body returns nothing, so the advice's proceed call sees null.
      return null;
   }
}
