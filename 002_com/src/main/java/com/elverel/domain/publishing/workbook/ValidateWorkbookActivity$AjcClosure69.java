package com.elverel.domain.publishing.workbook;

import com.elverel.domain.publishing.keychain.IPublishingKeychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure69 extends AroundClosure {
   public ValidateWorkbookActivity$AjcClosure69(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // A keychain slot holding another type fails here with ClassCastException.
      return ValidateWorkbookActivity.setPublishingKeychain_aroundBody68((ValidateWorkbookActivity)state[0], (PublishWorkbookContext)state[1], (IPublishingKeychain)state[2], (JoinPoint)state[3]);
   }
}
