/*
 * AspectJ around-closure for findByLuid: when the advice proceeds, it casts state[1] to the user
 * and state[2] to the luid, returning the job found.
 */
package com.elverel.domain.asyncjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class AsyncJobService$AjcClosure23 extends AroundClosure {
   public AsyncJobService$AjcClosure23(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = (Object[])((Object[])this.state);
      return AsyncJobService.findByLuid_aroundBody22((AsyncJobService) args[0], (IAuthenticatedUser)state[1], (String)state[2]);
   }
}
