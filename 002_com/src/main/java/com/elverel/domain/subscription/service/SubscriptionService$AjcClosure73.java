/*
 * AroundClosure that lets AspectJ around advice proceed into the body of
 * sendSuspendSubscriptionEmailIfNecessary, which returns nothing.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.subscription.ISubscriptionStatus;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure73 extends AroundClosure {
   public SubscriptionService$AjcClosure73(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Arguments are cast from state slots 1 to 3: the user, an int unboxed through
      // Conversions.intValue, and the subscription status; the target service is args[0].
      SubscriptionService
         .sendSuspendSubscriptionEmailIfNecessary_aroundBody72(
            (SubscriptionService)args[0],
            (IAuthenticatedUser)state[1],
            Conversions.intValue(state[2]),
            (ISubscriptionStatus)state[3]
         );
      // There is no return value to pass on, so the advice receives null.
      return null;
   }
}
