/*
 * Resumes a createViewObject call for AspectJ around advice, using a stored user and workbook.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure129 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure129(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Five slots are read in order (service, service, authenticated user, workbook, join point);
      // a type mismatch in any slot throws ClassCastException before the helper runs.
      return VizqlSessionWorkbookPublishingService.createViewObject_aroundBody128((VizqlSessionWorkbookPublishingService)state[0], (VizqlSessionWorkbookPublishingService)state[1], (IAuthenticatedUser)state[2], (IWorkbook)state[3], (JoinPoint)state[4]);
   }
}
