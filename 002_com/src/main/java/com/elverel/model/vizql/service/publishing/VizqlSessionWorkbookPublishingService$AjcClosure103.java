/*
 * Resumes a verifyIsAuthoringOrNlpSession call for AspectJ around advice, unpacking four stored
 * values in a fixed order.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.VizqlSessionType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure103 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure103(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slots 0 and 1 both hold a service instance and slot 2 the session type; the call has no
      // result.
      VizqlSessionWorkbookPublishingService.verifyIsAuthoringOrNlpSession_aroundBody102((VizqlSessionWorkbookPublishingService)state[0], (VizqlSessionWorkbookPublishingService)state[1], (VizqlSessionType)state[2], (JoinPoint)state[3]);
      // run must return an Object, so the void call yields null to the advice.
      return null;
   }
}
