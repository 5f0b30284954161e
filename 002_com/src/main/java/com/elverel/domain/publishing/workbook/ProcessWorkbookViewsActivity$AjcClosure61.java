/*
 * Lets around advice proceed into getSheetId_aroundBody60: AroundClosure keeps the intercepted
 * call's arguments in its state array, and run unpacks them and calls the static body.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.views.entity.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProcessWorkbookViewsActivity$AjcClosure61 extends AroundClosure {

   public ProcessWorkbookViewsActivity$AjcClosure61(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The args parameter is ignored, and the slots must be ordered as target, view and join
      // point, or a cast throws ClassCastException.
      return ProcessWorkbookViewsActivity.getSheetId_aroundBody60(
            (ProcessWorkbookViewsActivity) state[0], (View) state[1], ((JoinPoint) state[2]));
   }
}
