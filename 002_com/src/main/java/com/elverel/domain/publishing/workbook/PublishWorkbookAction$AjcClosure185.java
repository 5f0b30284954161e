/*
 * Replays the publishing-keychain lookup bound to getPublishingKeychain_aroundBody184 when AspectJ
 * around advice proceeds; its constructor array must hold the action, a publish context and the
 * join point, in that order.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure185 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure185(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getPublishingKeychain_aroundBody184((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
   }
}
