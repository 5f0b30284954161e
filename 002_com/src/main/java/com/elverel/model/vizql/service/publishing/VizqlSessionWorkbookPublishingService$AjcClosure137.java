/*
 * Resumes a replacePermissions call for AspectJ around advice; here slot 1 holds a
 * VizqlSessionService instance rather than a publishing service.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.session.VizqlSessionService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure137 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure137(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The arguments are service, session service, user, two workbooks and the join point; the
      // void call yields null.
      VizqlSessionWorkbookPublishingService.replacePermissions_aroundBody136((VizqlSessionWorkbookPublishingService)state[0], (VizqlSessionService)state[1], (IAuthenticatedUser)state[2], (IWorkbook)state[3], (IWorkbook)state[4], (JoinPoint)state[5]);
      return null;
   }
}
