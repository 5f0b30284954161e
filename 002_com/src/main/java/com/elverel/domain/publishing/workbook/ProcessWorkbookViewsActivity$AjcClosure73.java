/*
 * Lets around advice proceed into getId_aroundBody72, using the state array that AroundClosure
 * holds for the intercepted call.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.tags.ITag;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProcessWorkbookViewsActivity$AjcClosure73 extends AroundClosure {

   public ProcessWorkbookViewsActivity$AjcClosure73(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The body returns a primitive int, but run must return Object, so Conversions.intObject
      // boxes it; for example, 42 comes back as an Integer holding 42.
      return Conversions.intObject(ProcessWorkbookViewsActivity.getId_aroundBody72(
            (ProcessWorkbookViewsActivity) state[0], (ITag) state[1], (JoinPoint) state[2]));
   }
}
