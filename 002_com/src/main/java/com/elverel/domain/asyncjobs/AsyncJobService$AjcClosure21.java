/*
 * AspectJ around-closure for recordJobStart: when the advice proceeds, it casts state[1] to the
 * user and state[2] to the job type, returning the started job.
 */
package com.elverel.domain.asyncjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class AsyncJobService$AjcClosure21 extends AroundClosure {
   public AsyncJobService$AjcClosure21(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = (Object[])((Object[])this.state);
      return AsyncJobService.recordJobStart_aroundBody20((AsyncJobService) args[0], (IAuthenticatedUser)state[1], (IAsyncJob.Type)state[2]);
   }
}
