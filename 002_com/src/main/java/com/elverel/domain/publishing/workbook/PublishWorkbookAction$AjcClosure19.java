/*
 * Replays the authenticated-user lookup on a publish context when AspectJ around advice proceeds,
 * using the action, context and join point stored by the constructor.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure19 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure19(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getAuthenticatedUser_aroundBody18((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
