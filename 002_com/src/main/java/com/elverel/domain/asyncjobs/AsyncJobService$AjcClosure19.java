/*
 * AspectJ around-closure for initializeAndPersist: it unboxes user id and site id, casts state[3]
 * to the job type, and returns the IAsyncJob from initializeAndPersist_aroundBody18 on args[0].
 */
package com.elverel.domain.asyncjobs;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AsyncJobService$AjcClosure19 extends AroundClosure {
   public AsyncJobService$AjcClosure19(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = (Object[])((Object[])this.state);
      return AsyncJobService.initializeAndPersist_aroundBody18((AsyncJobService) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (IAsyncJob.Type)state[3]);
   }
}
