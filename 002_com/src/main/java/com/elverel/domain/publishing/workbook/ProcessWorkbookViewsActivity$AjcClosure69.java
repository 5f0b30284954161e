/*
 * Lets around advice proceed into annotate_aroundBody68 by unpacking the state array held by
 * AroundClosure and returning the body's result.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProcessWorkbookViewsActivity$AjcClosure69 extends AroundClosure {

   public ProcessWorkbookViewsActivity$AjcClosure69(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The five slots are target, metric, string, value and join point; slot 3 is passed as a
      // plain Object, and a reordered array fails at a cast.
      return ProcessWorkbookViewsActivity.annotate_aroundBody68(
            (ProcessWorkbookViewsActivity) state[0], (IMetric) state[1], (String) state[2], ((Object) state[3]),
            ((JoinPoint) state[4]));
   }
}
