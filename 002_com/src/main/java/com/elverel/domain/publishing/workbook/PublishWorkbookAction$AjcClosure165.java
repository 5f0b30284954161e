/*
 * Replays the data-source info list lookup on a publish context when AspectJ around advice
 * proceeds, using the action, context and join point captured at construction.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure165 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure165(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getDatasourceInfoList_aroundBody164((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
