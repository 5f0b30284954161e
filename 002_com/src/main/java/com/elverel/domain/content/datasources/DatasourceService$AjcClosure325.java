/*
 * Resumes an intercepted getDatasourceEntityById call from the captured state and returns the
 * Datasource the body yields.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure325 extends AroundClosure {
   public DatasourceService$AjcClosure325(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 2 is cast to Integer rather than unboxed, so a null id reaches the body unchanged
      // instead of failing here.
      Datasource result = DatasourceService.getDatasourceEntityById_aroundBody324((DatasourceService)state[0], (DatasourceService)state[1], (Integer)state[2], (JoinPoint)state[3]);
      return result;
   }
}
