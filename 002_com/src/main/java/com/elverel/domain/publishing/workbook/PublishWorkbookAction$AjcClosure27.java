/*
 * Resumes an intercepted getDatasourceInfoList call on the publish context for AspectJ around
 * advice, returning whatever the body method yields.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure27 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure27(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      // Slot 1 must hold the IPublishWorkbookContext; any other object fails the cast.
      IPublishWorkbookContext context = (IPublishWorkbookContext)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      return PublishWorkbookAction.getDatasourceInfoList_aroundBody26(action, context, joinPoint);
   }
}
