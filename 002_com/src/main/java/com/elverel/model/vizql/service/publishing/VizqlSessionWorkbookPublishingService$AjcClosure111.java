/*
 * Resumes a getWorkbookId call for AspectJ around advice, passing the stored service, session and
 * join point to the static helper.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.IVizqlSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure111 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure111(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The array passed to run is ignored, so arguments the advice hands to proceed do not
      // replace the stored ones.
      return VizqlSessionWorkbookPublishingService.getWorkbookId_aroundBody110((VizqlSessionWorkbookPublishingService)state[0], (IVizqlSession)state[1], (JoinPoint)state[2]);
   }
}
