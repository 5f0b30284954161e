/*
 * Lets AspectJ around advice proceed with removing a keychain entry usage through the helper
 * service, for an int and a keychain resource type held in the captured state.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.shared.PublishingHelperService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure175 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure175(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 2 is unboxed with Conversions.intValue; the wrapped method returns nothing, so null
      // is returned.
      PublishWorkbookAction.removeKeychainEntryUsage_aroundBody174((PublishWorkbookAction)state[0], (PublishingHelperService)state[1], Conversions.intValue(state[2]), (IKeychainService.ResourceType)state[3], (JoinPoint)state[4]);
      return null;
   }
}
