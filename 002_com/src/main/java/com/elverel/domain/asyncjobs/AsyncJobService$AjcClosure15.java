/*
 * AspectJ around-closure for setNotesById: when the advice proceeds, it unboxes site id and job
 * id, takes the note from state[3], and calls setNotesById_aroundBody14 on args[0].
 */
package com.elverel.domain.asyncjobs;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AsyncJobService$AjcClosure15 extends AroundClosure {
   public AsyncJobService$AjcClosure15(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = (Object[])((Object[])this.state);
      AsyncJobService.setNotesById_aroundBody14((AsyncJobService) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String)state[3]);
      return null;
   }
}
