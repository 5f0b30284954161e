/*
 * Lets around advice proceed into getTag_aroundBody74 by unpacking the state array held by
 * AroundClosure.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.tags.ITagging;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProcessWorkbookViewsActivity$AjcClosure75 extends AroundClosure {

   public ProcessWorkbookViewsActivity$AjcClosure75(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The args parameter is ignored, and the slots must be ordered as target, tagging and join
      // point, or a cast throws ClassCastException.
      return ProcessWorkbookViewsActivity.getTag_aroundBody74((ProcessWorkbookViewsActivity) state[0],
            (ITagging) state[1], (JoinPoint) state[2]);
   }
}
