/*
 * Replays the existing-workbook lookup on a publish context when AspectJ around advice proceeds,
 * casting state slots 0 to 2 to the action, context and join point.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure169 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure169(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getExistingWorkbook_aroundBody168((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
