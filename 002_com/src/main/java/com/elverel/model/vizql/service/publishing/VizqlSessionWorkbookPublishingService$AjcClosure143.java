/*
 * Resumes a getVizqlSession call for AspectJ around advice, passing the stored service and publish
 * session parameters to the static helper and returning its result.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure143 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure143(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return VizqlSessionWorkbookPublishingService.getVizqlSession_aroundBody142((VizqlSessionWorkbookPublishingService)state[0], (PublishSessionParams)state[1], (JoinPoint)state[2]);
   }
}
