/*
 * Resumes a withParentWorkbookRepositoryUrl call on a publish parameters builder for AspectJ
 * around advice.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure125 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure125(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slot 1 is the builder and slot 2 the URL string; returning the builder lets the caller
      // keep chaining as if the call ran directly.
      return VizqlSessionWorkbookPublishingService.withParentWorkbookRepositoryUrl_aroundBody124((VizqlSessionWorkbookPublishingService)state[0], (PublishWorkbookParams.Builder)state[1], (String)state[2], (JoinPoint)state[3]);
   }
}
