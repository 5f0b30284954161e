/*
 * AroundClosure that lets AspectJ around advice proceed into the body of
 * isExtractRefreshSubscription, boxing the boolean it returns.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure81 extends AroundClosure {
   public SubscriptionService$AjcClosure81(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Conversions.booleanObject wraps the primitive result because run must return an Object;
      // slots 1 and 2 hold the user and the int argument.
      return Conversions
         .booleanObject(SubscriptionService.isExtractRefreshSubscription_aroundBody80((SubscriptionService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2])));
   }
}
