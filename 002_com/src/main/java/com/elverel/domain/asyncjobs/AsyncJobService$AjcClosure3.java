/*
 * AspectJ around-closure for getLastActiveJobByType: it casts state[1] to the user and state[2] to
 * the job type, returning getLastActiveJobByType_aroundBody2's result for args[0].
 */
package com.elverel.domain.asyncjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class AsyncJobService$AjcClosure3 extends AroundClosure {
   public AsyncJobService$AjcClosure3(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = (Object[])((Object[])this.state);
      return AsyncJobService.getLastActiveJobByType_aroundBody2((AsyncJobService) args[0], (IAuthenticatedUser)state[1], (IAsyncJob.Type)state[2]);
   }
}
