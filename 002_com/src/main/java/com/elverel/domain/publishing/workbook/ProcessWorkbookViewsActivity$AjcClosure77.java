/*
 * Lets around advice proceed into getName_aroundBody76 by unpacking the state array held by
 * AroundClosure.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.tags.ITag;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProcessWorkbookViewsActivity$AjcClosure77 extends AroundClosure {

   public ProcessWorkbookViewsActivity$AjcClosure77(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The args parameter is ignored, and the slots must be ordered as target, tag and join
      // point, or a cast throws ClassCastException.
      return ProcessWorkbookViewsActivity.getName_aroundBody76((ProcessWorkbookViewsActivity) state[0],
            (ITag) state[1], (JoinPoint) state[2]);
   }
}
