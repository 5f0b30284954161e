/*
 * AroundClosure that lets AspectJ around advice proceed into the body of
 * getMostRecentSubscriptionRun and hands back its result unchanged.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure67 extends AroundClosure {
   public SubscriptionService$AjcClosure67(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The target service is args[0]; the user and the unboxed int come from state slots 1 and 2.
      return SubscriptionService
         .getMostRecentSubscriptionRun_aroundBody66((SubscriptionService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]));
   }
}
