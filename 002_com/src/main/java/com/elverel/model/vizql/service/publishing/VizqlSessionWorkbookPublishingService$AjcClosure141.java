/*
 * Resumes a second publishWorkbookCopyMetadataFromOtherWorkbook join point through helper 140,
 * letting around advice supply the service instance when it proceeds.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure141 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure141(Object[] os) {
      super(os);
   }

   /**
    * Requires the array passed to run to hold at least one element castable to the service; an
    * empty array throws ArrayIndexOutOfBoundsException, and state[0] is not read.
    */
   public Object run(Object[] os) {
      Object[] state = this.state;
      // the target comes from the proceed arguments, the rest from the captured state
      return VizqlSessionWorkbookPublishingService.publishWorkbookCopyMetadataFromOtherWorkbook_aroundBody140((VizqlSessionWorkbookPublishingService)os[0], (PublishWorkbookParams)state[1], (IWorkbook)state[2], (IAuthenticatedUser)state[3], (JoinPoint)state[4]);
   }
}
