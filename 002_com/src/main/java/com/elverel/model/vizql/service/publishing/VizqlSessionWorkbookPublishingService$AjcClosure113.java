/*
 * Resumes a second getWorkbookFromVqlSession join point for AspectJ around advice; it reaches
 * helper 112 rather than the helper used by Closure11.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.IVizqlSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure113 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure113(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Four slots are read in order (service, service, session, join point), and the result is
      // returned as is, null included.
      return VizqlSessionWorkbookPublishingService.getWorkbookFromVqlSession_aroundBody112((VizqlSessionWorkbookPublishingService)state[0], (VizqlSessionWorkbookPublishingService)state[1], (IVizqlSession)state[2], (JoinPoint)state[3]);
   }
}
