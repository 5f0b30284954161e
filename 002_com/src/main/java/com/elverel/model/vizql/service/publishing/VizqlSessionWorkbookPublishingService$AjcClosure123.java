/*
 * Resumes a withNoOverwrite call on a PublishWorkbookParams builder for AspectJ around advice.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionWorkbookPublishingService$AjcClosure123 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure123(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The flag is stored boxed, so Conversions.booleanValue unboxes slot 2 before the call; the
      // builder the helper returns goes back to the advice.
      return VizqlSessionWorkbookPublishingService.withNoOverwrite_aroundBody122((VizqlSessionWorkbookPublishingService)state[0], (PublishWorkbookParams.Builder)state[1], Conversions.booleanValue(state[2]), (JoinPoint)state[3]);
   }
}
