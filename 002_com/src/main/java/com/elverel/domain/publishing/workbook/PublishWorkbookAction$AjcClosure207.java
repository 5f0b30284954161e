/*
 * Replays the language-code lookup bound to getLanguageCode_aroundBody206, separate from body 194,
 * when AspectJ around advice proceeds with the action, context and join point from stored state.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure207 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure207(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getLanguageCode_aroundBody206((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
