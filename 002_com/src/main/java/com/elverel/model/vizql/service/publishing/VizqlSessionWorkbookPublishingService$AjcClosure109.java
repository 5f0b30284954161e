/*
 * Resumes an addAutoGenDurationToPublishingMetrics call for AspectJ around advice, unpacking five
 * stored values.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.publishing.Metrics;

import java.time.Duration;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure109 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure109(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The order is service, service, Metrics, Duration, join point; a null Metrics or Duration
      // passes through the casts unchanged, since casting null never fails.
      VizqlSessionWorkbookPublishingService.addAutoGenDurationToPublishingMetrics_aroundBody108((VizqlSessionWorkbookPublishingService)state[0], (VizqlSessionWorkbookPublishingService)state[1], (Metrics)state[2], (Duration)state[3], (JoinPoint)state[4]);
      // Returns null because the call yields nothing.
      return null;
   }
}
