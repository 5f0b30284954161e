/*
 * Replays the data-source info list lookup bound to getDatasourceInfoList_aroundBody192 when
 * AspectJ around advice proceeds, with the action, context and join point from stored state.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure193 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure193(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getDatasourceInfoList_aroundBody192((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
