/*
 * Around closure for getDataConnectionByDataSourceIdAndName_aroundBody30. It finds a connection by
 * datasource id and a top-level database name.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure31 extends AroundClosure {
    public DataConnectionService$AjcClosure31(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      // The service comes from index 0 of run's array. The user, datasource id, name and join
      // point come from state slots 1 to 4.
      DataConnectionService service = (DataConnectionService)args[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      // The datasource id is unboxed from its stored object.
      int datasourceId = Conversions.intValue(closureState[2]);
      String topLevelDatabase = (String)closureState[3];
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      return DataConnectionService.getDataConnectionByDataSourceIdAndName_aroundBody30(service,user,datasourceId,topLevelDatabase,joinPoint);
    }
}
