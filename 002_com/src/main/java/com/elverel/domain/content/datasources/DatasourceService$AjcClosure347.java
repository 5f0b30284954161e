/*
 * Resumes an intercepted getEntityAndAssociatedExtracts call entirely from the captured state,
 * ignoring the run arguments, and returns the IDatasource the body yields.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure347 extends AroundClosure {
   public DatasourceService$AjcClosure347(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 2 is unboxed to int, while slot 1 is cast to String unchanged.
      IDatasource result = DatasourceService.getEntityAndAssociatedExtracts_aroundBody346((DatasourceService)state[0], (String)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
      return result;
   }
}
