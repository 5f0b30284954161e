/*
 * AroundClosure that lets AspectJ around advice proceed into the body of addCustomViewsToSerialId,
 * boxing its int result with Conversions.intObject.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.subscription.entity.Subscription;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure71 extends AroundClosure {
   public SubscriptionService$AjcClosure71(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The subscription and the int argument are read from state slots 1 and 2; the service
      // itself is args[0].
      return Conversions
         .intObject(SubscriptionService.addCustomViewsToSerialId_aroundBody70((SubscriptionService)args[0], (Subscription)state[1], Conversions.intValue(state[2])));
   }
}
