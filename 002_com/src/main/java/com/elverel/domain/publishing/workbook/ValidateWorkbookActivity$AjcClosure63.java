package com.elverel.domain.publishing.workbook;

import com.elverel.domain.site.ISite;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure63 extends AroundClosure {
   public ValidateWorkbookActivity$AjcClosure63(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The os parameter is ignored; only the stored state array is read.
      return ValidateWorkbookActivity.setSite_aroundBody62((ValidateWorkbookActivity)state[0], (IPublishWorkbookContextBuilder)state[1], (ISite)state[2], (JoinPoint)state[3]);
   }
}
