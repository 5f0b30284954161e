/*
 * Replays the workbook-version lookup on a publish context when AspectJ around advice proceeds,
 * with arguments cast from state slots 0, 1 and 2.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure191 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure191(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getWorkbookVersion_aroundBody190((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
