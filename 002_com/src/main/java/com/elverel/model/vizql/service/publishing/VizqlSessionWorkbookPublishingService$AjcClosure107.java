/*
 * Resumes an updatePhoneLayoutsInAutoGenMode call for AspectJ around advice from stored state.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure107 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure107(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slot 2 holds the String argument; the cast throws ClassCastException if a different type
      // was stored there.
      VizqlSessionWorkbookPublishingService.updatePhoneLayoutsInAutoGenMode_aroundBody106((VizqlSessionWorkbookPublishingService)state[0], (VizqlSessionWorkbookPublishingService)state[1], (String)state[2], (JoinPoint)state[3]);
      // The call is void, so null reaches the advice.
      return null;
   }
}
