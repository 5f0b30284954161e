package com.elverel.domain.publishing.workbook;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure71 extends AroundClosure {
   public ValidateWorkbookActivity$AjcClosure71(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The List arrives as a raw type, so its element type is not checked here.
      return ValidateWorkbookActivity.setDatasourceInfoList_aroundBody70((ValidateWorkbookActivity)state[0], (PublishWorkbookContext)state[1], (List)state[2], (JoinPoint)state[3]);
   }
}
