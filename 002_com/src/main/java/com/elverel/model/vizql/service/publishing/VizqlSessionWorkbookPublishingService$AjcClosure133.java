/*
 * Resumes a callPublishService call for AspectJ around advice, forwarding a user and a built
 * PublishWorkbookParams.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure133 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure133(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slots 0 and 1 are service instances, slot 2 the user, slot 3 the parameters and slot 4 the
      // join point; the helper's result comes back as an Object.
      return VizqlSessionWorkbookPublishingService.callPublishService_aroundBody132((VizqlSessionWorkbookPublishingService)state[0], (VizqlSessionWorkbookPublishingService)state[1], (IAuthenticatedUser)state[2], (PublishWorkbookParams)state[3], (JoinPoint)state[4]);
   }
}
