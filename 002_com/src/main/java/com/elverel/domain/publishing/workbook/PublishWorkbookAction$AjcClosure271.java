/*
 * Resumes an intercepted getContainerParams call on the publish context for AspectJ around advice.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure271 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure271(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      IPublishWorkbookContext context = (IPublishWorkbookContext)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      // Captured values are read from state by position, and the body's result is passed back
      // unchanged as the closure's result.
      return PublishWorkbookAction.getContainerParams_aroundBody270(action, context, joinPoint);
   }
}
