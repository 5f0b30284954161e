/*
 * Around closure for getDatasourceIdToDataConnectionCountMap_aroundBody154. When run is called, it
 * makes that call and returns whatever the call returns.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure155 extends AroundClosure {
    public DataConnectionService$AjcClosure155(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      // All four values come from the captured state, in this order: service, user, datasource id
      // list, join point. If a slot holds another type, the cast fails with ClassCastException.
      DataConnectionService service = (DataConnectionService)closureState[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      List dsIds = (List)closureState[2];
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      return DataConnectionService.getDatasourceIdToDataConnectionCountMap_aroundBody154(service,user,dsIds,joinPoint);
    }
}
