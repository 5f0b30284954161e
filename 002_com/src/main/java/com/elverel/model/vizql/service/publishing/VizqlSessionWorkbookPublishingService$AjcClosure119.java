/*
 * Resumes a getEmbeddedAndAssetKey call for AspectJ around advice, forwarding the stored workbook.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure119 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure119(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Reads three slots in a fixed order; any exception the helper throws propagates out of run
      // to the advice.
      return VizqlSessionWorkbookPublishingService.getEmbeddedAndAssetKey_aroundBody118((VizqlSessionWorkbookPublishingService)state[0], (IWorkbook)state[1], (JoinPoint)state[2]);
   }
}
