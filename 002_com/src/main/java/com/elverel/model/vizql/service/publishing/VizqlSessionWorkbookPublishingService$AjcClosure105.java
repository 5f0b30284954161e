/*
 * Resumes a getSessionIdString call for AspectJ around advice, reading the service, publish
 * parameters and join point from the state array kept by the constructor.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure105 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure105(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The os argument is unused, so only the stored state drives the call.
      return VizqlSessionWorkbookPublishingService.getSessionIdString_aroundBody104((VizqlSessionWorkbookPublishingService)state[0], (PublishSessionParams)state[1], (JoinPoint)state[2]);
   }
}
