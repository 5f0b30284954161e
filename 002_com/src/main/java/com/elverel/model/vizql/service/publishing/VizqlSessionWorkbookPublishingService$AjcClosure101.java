/*
 * Resumes a getSessionType call for AspectJ around advice by passing the stored state to the
 * static body helper and returning its result unchanged.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.IVizqlSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure101 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure101(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Element 0 must be the service, 1 the session and 2 the join point; a wrong order fails
      // with a ClassCastException.
      return VizqlSessionWorkbookPublishingService.getSessionType_aroundBody100((VizqlSessionWorkbookPublishingService)state[0], (IVizqlSession)state[1], (JoinPoint)state[2]);
   }
}
