/*
 * Resumes a getRepositoryUrl call on a workbook for AspectJ around advice, using stored state.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure115 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure115(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slot 1 must be an IWorkbook; the result passes to the advice untouched, and the array
      // passed to run is not read.
      return VizqlSessionWorkbookPublishingService.getRepositoryUrl_aroundBody114((VizqlSessionWorkbookPublishingService)state[0], (IWorkbook)state[1], (JoinPoint)state[2]);
   }
}
