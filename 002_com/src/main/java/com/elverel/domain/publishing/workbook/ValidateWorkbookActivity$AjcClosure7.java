package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure7 extends AroundClosure {
   public ValidateWorkbookActivity$AjcClosure7(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Both state[0] and state[1] are cast to ValidateWorkbookActivity, so the first two slots
      // must each hold an activity instance.
      ValidateWorkbookActivity.verifyWorkbookParameters_aroundBody6((ValidateWorkbookActivity)state[0], (ValidateWorkbookActivity)state[1], (PublishWorkbookParams)state[2], (LanguageCode)state[3], (JoinPoint)state[4]);
      return null;
   }
}
