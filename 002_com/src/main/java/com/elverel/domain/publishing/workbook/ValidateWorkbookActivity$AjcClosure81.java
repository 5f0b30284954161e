package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure81 extends AroundClosure {
   public ValidateWorkbookActivity$AjcClosure81(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The String in slot 2 is passed on as it is.
      return ValidateWorkbookActivity.setWorkbookDefaultView_aroundBody80((ValidateWorkbookActivity)state[0], (PublishWorkbookContext)state[1], (String)state[2], (JoinPoint)state[3]);
   }
}
