package com.elverel.domain.publishing.workbook;

import com.elverel.nativeapi.connections.LocalDataInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure73 extends AroundClosure {
   public ValidateWorkbookActivity$AjcClosure73(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Nothing from the run argument array is used.
      return ValidateWorkbookActivity.setLocalDataInfo_aroundBody72((ValidateWorkbookActivity)state[0], (PublishWorkbookContext)state[1], (LocalDataInfo)state[2], (JoinPoint)state[3]);
   }
}
