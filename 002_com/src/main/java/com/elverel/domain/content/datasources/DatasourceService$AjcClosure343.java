/*
 * Resumes an intercepted getDatasourceEntityByRepositoryUrl call. It passes two DatasourceService
 * values, the repository URL, an unboxed int and the join point to the body, then returns the
 * Datasource the body finds.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure343 extends AroundClosure {
   public DatasourceService$AjcClosure343(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      Datasource result = DatasourceService.getDatasourceEntityByRepositoryUrl_aroundBody342((DatasourceService)state[0], (DatasourceService)state[1], (String)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return result;
   }
}
