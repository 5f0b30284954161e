package com.elverel.domain.publishing.workbook;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWorkbookInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure75 extends AroundClosure {
   public ValidateWorkbookActivity$AjcClosure75(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The value from getVersion_aroundBody74 comes back to the caller as an Object.
      return ValidateWorkbookActivity.getVersion_aroundBody74((ValidateWorkbookActivity)state[0], (VizqlWorkerWorkbookInfo.WorkbookInfoResult)state[1], (JoinPoint)state[2]);
   }
}
