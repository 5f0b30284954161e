/*
 * Resumes a getWorkbookFromVqlSession call for AspectJ around advice and hands back whatever the
 * body helper returns.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.IVizqlSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure11 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure11(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slots 0 and 1 are both service instances and slot 2 the session; this is helper 10,
      // distinct from the one Closure113 reaches with the same argument list.
      return VizqlSessionWorkbookPublishingService.getWorkbookFromVqlSession_aroundBody10((VizqlSessionWorkbookPublishingService)state[0], (VizqlSessionWorkbookPublishingService)state[1], (IVizqlSession)state[2], (JoinPoint)state[3]);
   }
}
