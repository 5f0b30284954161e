/*
 * Resumes an intercepted getBySiteIdAndIdOrFail call when around advice proceeds, rebuilding the
 * body's arguments from the captured state array and returning the Datasource the body yields.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure311 extends AroundClosure {
   public DatasourceService$AjcClosure311(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 2 and 3 are unboxed to int through Conversions, and slots 0 and 1 both go in as
      // DatasourceService values.
      Datasource result = DatasourceService.getBySiteIdAndIdOrFail_aroundBody310((DatasourceService)state[0], (DatasourceService)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return result;
   }
}
