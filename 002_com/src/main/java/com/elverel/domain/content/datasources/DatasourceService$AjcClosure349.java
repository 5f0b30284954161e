/*
 * Resumes an intercepted getDataConnectionsForDatasource call. It rebuilds two DatasourceService
 * values, the user, an int datasource id and the join point from the captured state, then returns
 * the raw List the body builds.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure349 extends AroundClosure {
   public DatasourceService$AjcClosure349(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatasourceService service = (DatasourceService)state[0];
      DatasourceService target = (DatasourceService)state[1];
      IAuthenticatedUser user = (IAuthenticatedUser)state[2];
      // The id is unboxed from slot 3, and slots 0 and 1 are separate DatasourceService entries
      // that the body takes in that order.
      int datasourceId = Conversions.intValue(state[3]);
      JoinPoint joinPoint = (JoinPoint)state[4];
      List result = DatasourceService.getDataConnectionsForDatasource_aroundBody348(service, target, user, datasourceId, joinPoint);
      return result;
   }
}
