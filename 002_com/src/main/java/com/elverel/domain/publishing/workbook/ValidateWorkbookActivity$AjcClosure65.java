package com.elverel.domain.publishing.workbook;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure65 extends AroundClosure {
   public ValidateWorkbookActivity$AjcClosure65(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slot 0 must hold the activity instance, because it is cast first.
      return ValidateWorkbookActivity.setExistingWorkbook_aroundBody64((ValidateWorkbookActivity)state[0], (PublishWorkbookContext)state[1], (Optional)state[2], (JoinPoint)state[3]);
   }
}
