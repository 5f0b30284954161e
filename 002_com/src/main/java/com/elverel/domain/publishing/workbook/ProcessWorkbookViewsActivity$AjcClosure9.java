/*
 * Lets around advice proceed into getAuthenticatedUser_aroundBody8 by unpacking the state array
 * that AroundClosure captured for the call.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProcessWorkbookViewsActivity$AjcClosure9 extends AroundClosure {

   public ProcessWorkbookViewsActivity$AjcClosure9(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The args parameter is ignored, and the slots must be ordered as target, publish context
      // and join point, or a cast throws ClassCastException.
      return ProcessWorkbookViewsActivity.getAuthenticatedUser_aroundBody8(
            (ProcessWorkbookViewsActivity) state[0], (IPublishWorkbookContext) state[1],
            (JoinPoint) state[2]);
   }
}
