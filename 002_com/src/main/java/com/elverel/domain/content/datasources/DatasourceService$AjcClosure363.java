/*
 * Resumes an intercepted getDataConnectionsForDatasource call. It reads the two services, the
 * user, the datasource id and the join point from state slots 0 to 4, then returns the body's raw
 * List.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure363 extends AroundClosure {
   public DatasourceService$AjcClosure363(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatasourceService service = (DatasourceService)state[0];
      DatasourceService target = (DatasourceService)state[1];
      IAuthenticatedUser user = (IAuthenticatedUser)state[2];
      // The id is unboxed from slot 3 because the body takes a primitive int.
      int datasourceId = Conversions.intValue(state[3]);
      JoinPoint joinPoint = (JoinPoint)state[4];
      List result = DatasourceService.getDataConnectionsForDatasource_aroundBody362(service, target, user, datasourceId, joinPoint);
      return result;
   }
}
