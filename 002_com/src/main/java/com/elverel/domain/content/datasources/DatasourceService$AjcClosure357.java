/*
 * Resumes an intercepted getByIdOrFail call, passing two DatasourceService values, an unboxed int
 * id and the join point to the body, and returns the Datasource it yields.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure357 extends AroundClosure {
   public DatasourceService$AjcClosure357(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      Datasource result = DatasourceService.getByIdOrFail_aroundBody356((DatasourceService)state[0], (DatasourceService)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
      return result;
   }
}
