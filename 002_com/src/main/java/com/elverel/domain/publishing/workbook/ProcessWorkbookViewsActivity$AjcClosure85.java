/*
 * Lets around advice proceed into setDefaultViewIndex_aroundBody84 by unpacking the AroundClosure
 * state array; the body is void, so run returns null.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProcessWorkbookViewsActivity$AjcClosure85 extends AroundClosure {

   public ProcessWorkbookViewsActivity$AjcClosure85(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 2 is cast to Integer, not unboxed, so a null index reaches the body as null rather
      // than failing here.
      ProcessWorkbookViewsActivity.setDefaultViewIndex_aroundBody84(
            (ProcessWorkbookViewsActivity) state[0], (Workbook) state[1], (Integer) state[2],
            (JoinPoint) state[3]);
      return null;
   }
}
