/*
 * Same shape as the closure for body 168 but bound to getExistingWorkbook_aroundBody170; AspectJ
 * around advice proceeds through it with the stored action, context and join point.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure171 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure171(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getExistingWorkbook_aroundBody170((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
