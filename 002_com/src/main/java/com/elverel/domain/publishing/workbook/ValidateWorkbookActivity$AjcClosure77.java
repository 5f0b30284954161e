package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure77 extends AroundClosure {
   public ValidateWorkbookActivity$AjcClosure77(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The String slot is cast, not converted.
      return ValidateWorkbookActivity.setWorkbookVersion_aroundBody76((ValidateWorkbookActivity)state[0], (PublishWorkbookContext)state[1], (String)state[2], (JoinPoint)state[3]);
   }
}
