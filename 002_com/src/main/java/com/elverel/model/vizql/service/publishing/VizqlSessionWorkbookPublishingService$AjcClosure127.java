/*
 * Resumes the build call on a PublishWorkbookParams builder for AspectJ around advice, forwarding
 * the stored builder.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure127 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure127(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Three slots are read; the built object reaches the advice typed only as Object.
      return VizqlSessionWorkbookPublishingService.build_aroundBody126((VizqlSessionWorkbookPublishingService)state[0], (PublishWorkbookParams.Builder)state[1], (JoinPoint)state[2]);
   }
}
