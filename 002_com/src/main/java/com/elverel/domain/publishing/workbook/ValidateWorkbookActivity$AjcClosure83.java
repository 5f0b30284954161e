package com.elverel.domain.publishing.workbook;

import com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure83 extends AroundClosure {
   public ValidateWorkbookActivity$AjcClosure83(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slot 2 must hold a ThumbnailCreationStrategy, or the cast throws ClassCastException.
      return ValidateWorkbookActivity.setThumbnailCreationStrategy_aroundBody82((ValidateWorkbookActivity)state[0], (PublishWorkbookContext)state[1], (ThumbnailCreationStrategy)state[2], (JoinPoint)state[3]);
   }
}
