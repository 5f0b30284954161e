/*
 * Resumes a workbookPermissionsShouldBeReplaced check for AspectJ around advice, passing a stored
 * user and two stored workbooks.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionWorkbookPublishingService$AjcClosure135 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure135(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The helper returns a primitive boolean, which Conversions.booleanObject boxes because run
      // must return an Object. Slots 3 and 4 are separate IWorkbook arguments, so swapping them
      // changes the call.
      return Conversions.booleanObject(VizqlSessionWorkbookPublishingService.workbookPermissionsShouldBeReplaced_aroundBody134((VizqlSessionWorkbookPublishingService)state[0], (VizqlSessionWorkbookPublishingService)state[1], (IAuthenticatedUser)state[2], (IWorkbook)state[3], (IWorkbook)state[4], (JoinPoint)state[5]));
   }
}
