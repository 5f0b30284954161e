/*
 * AspectJ around-closure for findById: when the advice proceeds, it casts state[1] to the user,
 * unboxes the job id from state[2], and returns findById_aroundBody4's result.
 */
package com.elverel.domain.asyncjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AsyncJobService$AjcClosure5 extends AroundClosure {
   public AsyncJobService$AjcClosure5(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = (Object[])((Object[])this.state);
      return AsyncJobService.findById_aroundBody4((AsyncJobService) args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]));
   }
}
