/*
 * Resumes a getSessionId call for AspectJ around advice from stored state.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.IVizqlSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure145 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure145(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slot 1 must be an IVizqlSession; the id comes back to the advice as an Object.
      return VizqlSessionWorkbookPublishingService.getSessionId_aroundBody144((VizqlSessionWorkbookPublishingService)state[0], (IVizqlSession)state[1], (JoinPoint)state[2]);
   }
}
