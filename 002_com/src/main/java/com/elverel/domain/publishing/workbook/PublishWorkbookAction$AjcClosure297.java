/*
 * Resumes an intercepted getContainerParams call on the publish context for AspectJ around advice.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure297 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure297(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      IPublishWorkbookContext context = (IPublishWorkbookContext)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      // Reads action and context from slots 0 and 1 and returns the body method's result directly.
      return PublishWorkbookAction.getContainerParams_aroundBody296(action, context, joinPoint);
   }
}
