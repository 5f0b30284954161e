/*
 * Resumes an intercepted getLanguageCode call on the publish context for AspectJ around advice.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure281 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure281(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      IPublishWorkbookContext context = (IPublishWorkbookContext)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      // Slot 1 must hold the IPublishWorkbookContext, and the body's result is returned unchanged.
      return PublishWorkbookAction.getLanguageCode_aroundBody280(action, context, joinPoint);
   }
}
