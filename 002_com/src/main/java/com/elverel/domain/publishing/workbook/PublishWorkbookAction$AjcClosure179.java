/*
 * Replays the keychain-data lookup for a publishing keychain, bound to
 * getKeychainData_aroundBody178, when AspectJ around advice proceeds, with arguments read from
 * state slots 0 through 2.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.publishing.keychain.IPublishingKeychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure179 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure179(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishWorkbookAction.getKeychainData_aroundBody178((PublishWorkbookAction)state[0], (IPublishingKeychain)state[1], (JoinPoint)state[2]);
   }
}
