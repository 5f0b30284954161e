/*
 * Resumes an intercepted getCalculateChecksum call on the publish context for AspectJ around
 * advice.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure31 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure31(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      IPublishWorkbookContext context = (IPublishWorkbookContext)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      // The context in slot 1 is the call's receiver, and the result returns to the advice without
      // conversion.
      return PublishWorkbookAction.getCalculateChecksum_aroundBody30(action, context, joinPoint);
   }
}
