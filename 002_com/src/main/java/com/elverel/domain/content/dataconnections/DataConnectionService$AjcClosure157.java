/*
 * Around closure for getDatasourceIdToDataConnectionIdMap_aroundBody156. When run is called, it
 * makes that call with a service, a user and the join point.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure157 extends AroundClosure {
    public DataConnectionService$AjcClosure157(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      // Only the service is taken from run's array; state slot 0 is not read here.
      DataConnectionService service = (DataConnectionService)args[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      JoinPoint joinPoint = (JoinPoint)closureState[2];
      return DataConnectionService.getDatasourceIdToDataConnectionIdMap_aroundBody156(service,user,joinPoint);
    }
}
