/*
 * AspectJ around-closure for the four-argument recordJobFinish: it unboxes site id, job id and the
 * success flag, takes notes from state[4], calls recordJobFinish_aroundBody6, and returns null.
 */
package com.elverel.domain.asyncjobs;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AsyncJobService$AjcClosure7 extends AroundClosure {
   public AsyncJobService$AjcClosure7(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = (Object[])((Object[])this.state);
      AsyncJobService.recordJobFinish_aroundBody6((AsyncJobService) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (String)state[4]);
      return null;
   }
}
