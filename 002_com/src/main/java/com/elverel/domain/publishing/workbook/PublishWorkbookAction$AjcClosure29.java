/*
 * Resumes an intercepted getLocalDataInfo call on the publish context for AspectJ around advice.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure29 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure29(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      IPublishWorkbookContext context = (IPublishWorkbookContext)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      // The context in slot 1 is the call's receiver, and the body's result goes back to the
      // advice without conversion.
      return PublishWorkbookAction.getLocalDataInfo_aroundBody28(action, context, joinPoint);
   }
}
