/*
 * AroundClosure that lets AspectJ around advice proceed into the body of
 * getSubscriptionTargetIdsBySiteIdAndType and return its result as is.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure9 extends AroundClosure {
   public SubscriptionService$AjcClosure9(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The service is args[0]; the user, the int unboxed through Conversions.intValue and the
      // content type are taken from state slots 1 to 3.
      return SubscriptionService
         .getSubscriptionTargetIdsBySiteIdAndType_aroundBody8(
            (SubscriptionService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (ContentType)state[3]
         );
   }
}
