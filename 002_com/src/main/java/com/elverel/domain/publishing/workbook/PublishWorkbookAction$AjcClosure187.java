/*
 * Replays the keychain lookup on a publishing keychain when AspectJ around advice proceeds; the
 * cast order in run fixes the constructor array as action, keychain, join point.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.publishing.keychain.IPublishingKeychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure187 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure187(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getKeychain_aroundBody186((PublishWorkbookAction)state[0], (IPublishingKeychain)state[1], (JoinPoint)state[2]);
   }
}
