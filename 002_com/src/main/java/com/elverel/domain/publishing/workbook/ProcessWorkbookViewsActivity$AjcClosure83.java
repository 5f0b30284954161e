/*
 * Lets around advice proceed into setViews_aroundBody82 by unpacking the state array held by
 * AroundClosure; the body is void, so run returns null.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProcessWorkbookViewsActivity$AjcClosure83 extends AroundClosure {

   public ProcessWorkbookViewsActivity$AjcClosure83(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The slots are target, workbook, list and join point, and the list goes through as a raw
      // List with no element check.
      ProcessWorkbookViewsActivity.setViews_aroundBody82((ProcessWorkbookViewsActivity) state[0],
            (Workbook) state[1], (List) state[2], (JoinPoint) state[3]);
      return null;
   }
}
