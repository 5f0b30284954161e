/*
 * Resumes an intercepted setDatasourceName call, passing the user, datasource id, new name and
 * join point to the body. It returns null because the body has no result.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure335 extends AroundClosure {
   public DatasourceService$AjcClosure335(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // The service is taken from the run arguments, so the instance handed to proceed is the one
      // the body operates on, not the one in state slot 0.
      DatasourceService service = (DatasourceService)args[0];
      Object[] state = this.state;
      IAuthenticatedUser user = (IAuthenticatedUser)state[1];
      int datasourceId = Conversions.intValue(state[2]);
      String name = (String)state[3];
      JoinPoint joinPoint = (JoinPoint)state[4];
      DatasourceService.setDatasourceName_aroundBody334(service, user, datasourceId, name, joinPoint);
      return null;
   }
}
