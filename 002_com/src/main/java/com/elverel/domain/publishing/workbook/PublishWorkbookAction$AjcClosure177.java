/*
 * Replays the publishing-keychain lookup bound to getPublishingKeychain_aroundBody176 when AspectJ
 * around advice proceeds, with the action, context and join point from the stored state.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure177 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure177(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getPublishingKeychain_aroundBody176((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
