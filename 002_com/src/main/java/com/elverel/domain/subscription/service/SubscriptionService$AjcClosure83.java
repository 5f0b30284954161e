/*
 * AroundClosure that lets AspectJ around advice proceed into the body of setSubscriptionFormat,
 * which returns nothing.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure83 extends AroundClosure {
   public SubscriptionService$AjcClosure83(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // State slots 1 to 6 supply the user, an unboxed int, two Booleans cast without unboxing so
      // a null value passes through, and then the page orientation and the page size option.
      SubscriptionService
         .setSubscriptionFormat_aroundBody82(
            (SubscriptionService)args[0],
            (IAuthenticatedUser)state[1],
            Conversions.intValue(state[2]),
            (Boolean)state[3],
            (Boolean)state[4],
            (PageOrientation)state[5],
            (PageSizeOption)state[6]
         );
      // The call has no result, so the advice receives null.
      return null;
   }
}
