/*
 * Wraps the publishing-keychain lookup on a publish context so AspectJ around advice can proceed
 * with it; the constructor's array supplies the action, the context and the join point.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure155 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure155(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getPublishingKeychain_aroundBody154((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
