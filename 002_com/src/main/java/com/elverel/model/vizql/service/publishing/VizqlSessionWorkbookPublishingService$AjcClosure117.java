/*
 * Resumes a getThumbUserId call on a workbook for AspectJ around advice.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure117 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure117(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The state order is service, workbook, join point; the helper's return value reaches the
      // advice as an Object whatever its declared type.
      return VizqlSessionWorkbookPublishingService.getThumbUserId_aroundBody116((VizqlSessionWorkbookPublishingService)state[0], (IWorkbook)state[1], (JoinPoint)state[2]);
   }
}
