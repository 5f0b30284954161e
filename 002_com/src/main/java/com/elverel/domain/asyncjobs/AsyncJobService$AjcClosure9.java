/*
 * AspectJ around-closure for setUpdatedNow: it unboxes state[1] and state[2] in setUpdatedNow's
 * parameter order, job id then site id, and calls setUpdatedNow_aroundBody8 on args[0].
 */
package com.elverel.domain.asyncjobs;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AsyncJobService$AjcClosure9 extends AroundClosure {
   public AsyncJobService$AjcClosure9(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = (Object[])((Object[])this.state);
      AsyncJobService.setUpdatedNow_aroundBody8((AsyncJobService) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]));
      return null;
   }
}
