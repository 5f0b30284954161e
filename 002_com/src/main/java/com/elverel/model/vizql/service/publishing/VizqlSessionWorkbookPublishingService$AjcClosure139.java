/*
 * Resumes a publishWorkbookCopyMetadataFromOtherWorkbook call for AspectJ around advice using
 * helper 138, with every value taken from stored state.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure139 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure139(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slot 0 is the service, followed by the parameters, a workbook and the user; by contrast,
      // Closure141 takes the service from run's argument array.
      return VizqlSessionWorkbookPublishingService.publishWorkbookCopyMetadataFromOtherWorkbook_aroundBody138((VizqlSessionWorkbookPublishingService)state[0], (PublishWorkbookParams)state[1], (IWorkbook)state[2], (IAuthenticatedUser)state[3], (JoinPoint)state[4]);
   }
}
