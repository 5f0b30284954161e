/*
 * Resumes an intercepted getDataConnectionsForDatasource call from the captured state and returns
 * the raw List the body produces; the run arguments are not read.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure359 extends AroundClosure {
   public DatasourceService$AjcClosure359(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatasourceService service = (DatasourceService)state[0];
      DatasourceService target = (DatasourceService)state[1];
      IAuthenticatedUser user = (IAuthenticatedUser)state[2];
      // The state holds the id boxed, so Conversions.intValue unboxes it, and slots 0 and 1 go in
      // as two separate DatasourceService arguments.
      int datasourceId = Conversions.intValue(state[3]);
      JoinPoint joinPoint = (JoinPoint)state[4];
      List result = DatasourceService.getDataConnectionsForDatasource_aroundBody358(service, target, user, datasourceId, joinPoint);
      return result;
   }
}
