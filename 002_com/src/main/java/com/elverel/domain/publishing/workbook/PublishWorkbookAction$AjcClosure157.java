/*
 * Replays the keychain-data lookup for a publishing keychain when AspectJ around advice proceeds,
 * reading the action, keychain and join point from state slots 0, 1 and 2.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.publishing.keychain.IPublishingKeychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure157 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure157(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getKeychainData_aroundBody156((PublishWorkbookAction)state[0], (IPublishingKeychain)state[1], (JoinPoint)state[2]);
   }
}
