/*
 * AspectJ around-closure for setDetailedStatusById: when the advice proceeds, it unboxes site id
 * and job id, takes the status string from state[3], and calls setDetailedStatusById_aroundBody16
 * on args[0].
 */
package com.elverel.domain.asyncjobs;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AsyncJobService$AjcClosure17 extends AroundClosure {
   public AsyncJobService$AjcClosure17(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = (Object[])((Object[])this.state);
      AsyncJobService.setDetailedStatusById_aroundBody16((AsyncJobService) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String)state[3]);
      return null;
   }
}
