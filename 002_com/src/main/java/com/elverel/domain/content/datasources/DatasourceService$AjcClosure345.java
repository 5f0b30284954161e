/*
 * Resumes an intercepted getEntityAndAssociatedExtracts call with a repository URL and a site id.
 * The body's result is returned typed as IDatasource rather than Datasource.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure345 extends AroundClosure {
   public DatasourceService$AjcClosure345(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // The service comes from the run arguments, so the captured state is read from slot 1
      // onward.
      DatasourceService service = (DatasourceService)args[0];
      Object[] state = this.state;
      String repositoryUrl = (String)state[1];
      int siteId = Conversions.intValue(state[2]);
      JoinPoint joinPoint = (JoinPoint)state[3];
      IDatasource result = DatasourceService.getEntityAndAssociatedExtracts_aroundBody344(service, repositoryUrl, siteId, joinPoint);
      return result;
   }
}
