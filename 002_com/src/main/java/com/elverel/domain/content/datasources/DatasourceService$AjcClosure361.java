/*
 * Resumes an intercepted getBySiteIdAndIdOrFail call from the captured state and returns the
 * Datasource the body yields.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure361 extends AroundClosure {
   public DatasourceService$AjcClosure361(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 2 and 3 are both unboxed to int and passed in that order, so their positions must
      // match the body's parameters.
      Datasource result = DatasourceService.getBySiteIdAndIdOrFail_aroundBody360((DatasourceService)state[0], (DatasourceService)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return result;
   }
}
