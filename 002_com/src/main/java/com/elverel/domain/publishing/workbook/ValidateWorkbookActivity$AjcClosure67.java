package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.projects.IContainerParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure67 extends AroundClosure {
   public ValidateWorkbookActivity$AjcClosure67(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The argument array os goes unused; values come only from state.
      return ValidateWorkbookActivity.setContainerParams_aroundBody66((ValidateWorkbookActivity)state[0], (PublishWorkbookContext)state[1], (IContainerParams)state[2], (JoinPoint)state[3]);
   }
}
