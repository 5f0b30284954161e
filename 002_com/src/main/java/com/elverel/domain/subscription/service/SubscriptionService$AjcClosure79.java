/*
 * AroundClosure that lets AspectJ around advice proceed into the body of deleteIfOrphan and return
 * its boolean result boxed.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure79 extends AroundClosure {
   public SubscriptionService$AjcClosure79(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The user comes from state slot 1, the int from slot 2 via Conversions.intValue, and the
      // service from args[0].
      return Conversions
         .booleanObject(SubscriptionService.deleteIfOrphan_aroundBody78((SubscriptionService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2])));
   }
}
