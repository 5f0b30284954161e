/*
 * Resumes an intercepted getDatasourceEntityById call from the captured state and returns the
 * Datasource the body finds.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure351 extends AroundClosure {
   public DatasourceService$AjcClosure351(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The id stays a nullable Integer, so a null in slot 2 is passed through rather than
      // unboxed.
      Datasource result = DatasourceService.getDatasourceEntityById_aroundBody350((DatasourceService)state[0], (DatasourceService)state[1], (Integer)state[2], (JoinPoint)state[3]);
      return result;
   }
}
