/*
 * AroundClosure that lets AspectJ around advice proceed into the body of deleteByUser and returns
 * null, since that call has no result.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class SubscriptionService$AjcClosure75 extends AroundClosure {
   public SubscriptionService$AjcClosure75(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The third argument is cast to Integer, not unboxed, so a null slot reaches the body as
      // null.
      SubscriptionService.deleteByUser_aroundBody74((SubscriptionService)args[0], (IAuthenticatedUser)state[1], (Integer)state[2]);
      return null;
   }
}
