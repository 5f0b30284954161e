/*
 * Lets AspectJ around advice resume a publishSession call: run replays the captured service,
 * parameters and join point to the static body helper.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure1 extends AroundClosure {
   /**
    * The superclass keeps this array as the state that run reads; it is not copied here.
    */
   public VizqlSessionWorkbookPublishingService$AjcClosure1(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      return VizqlSessionWorkbookPublishingService.publishSession_aroundBody0((VizqlSessionWorkbookPublishingService)state[0], (PublishSessionParams)state[1], (JoinPoint)state[2]);
   }
}
