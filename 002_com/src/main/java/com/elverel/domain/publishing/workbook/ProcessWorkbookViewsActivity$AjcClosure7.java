/*
 * Lets around advice proceed into getInput_aroundBody6 by unpacking the state array that
 * AroundClosure captured for the call.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProcessWorkbookViewsActivity$AjcClosure7 extends AroundClosure {

   public ProcessWorkbookViewsActivity$AjcClosure7(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The args parameter is ignored, and the slots are target, publish context and join point,
      // in that order.
      return ProcessWorkbookViewsActivity.getInput_aroundBody6((ProcessWorkbookViewsActivity) state[0],
            (IPublishWorkbookContext) state[1], (JoinPoint) state[2]);
   }
}
