/*
 * Resumes a publishSessionAsNewWorkbookInternal call for AspectJ around advice.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure131 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure131(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The state holds the service, publish session parameters and join point; the helper's
      // result returns unchanged, and the run argument is not consulted.
      return VizqlSessionWorkbookPublishingService.publishSessionAsNewWorkbookInternal_aroundBody130((VizqlSessionWorkbookPublishingService)state[0], (PublishSessionParams)state[1], (JoinPoint)state[2]);
   }
}
