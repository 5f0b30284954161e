/*
 * AspectJ around-closure for setProgressById: when the advice proceeds, it unboxes site id, job id
 * and progress from state[1..3] and calls setProgressById_aroundBody10 on the service in args[0].
 */
package com.elverel.domain.asyncjobs;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AsyncJobService$AjcClosure11 extends AroundClosure {
   public AsyncJobService$AjcClosure11(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = (Object[])((Object[])this.state);
      AsyncJobService.setProgressById_aroundBody10((AsyncJobService) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]));
      return null;
   }
}
