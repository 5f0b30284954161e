/*
 * AroundClosure that lets AspectJ around advice proceed into the body of getSubscriptionTargetIds
 * and return whatever it yields.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.FilterParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class SubscriptionService$AjcClosure7 extends AroundClosure {
   public SubscriptionService$AjcClosure7(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The service is taken from args[0], and the user, content type and filter parameters are
      // cast from state slots 1 through 3; nothing is unboxed because every argument is an object.
      return SubscriptionService
         .getSubscriptionTargetIds_aroundBody6(
            (SubscriptionService)args[0], (IAuthenticatedUser)state[1], (ContentType)state[2], (FilterParams)state[3]
         );
   }
}
