/*
 * Replays the site lookup on a publish context when AspectJ around advice proceeds, using the
 * action, context and join point held in the closure's state.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure203 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure203(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getSite_aroundBody202((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
