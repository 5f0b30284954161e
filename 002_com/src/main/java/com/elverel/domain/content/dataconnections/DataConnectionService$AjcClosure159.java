/*
 * Around closure for getDatasourceIdToDataConnectionIdMap_aroundBody158. When run is called, it
 * makes that call and returns the map unchanged.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure159 extends AroundClosure {
    public DataConnectionService$AjcClosure159(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      // Service, user and join point sit in state slots 0, 1 and 2. Run's own array is not read.
      DataConnectionService service = (DataConnectionService)closureState[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      JoinPoint joinPoint = (JoinPoint)closureState[2];
      return DataConnectionService.getDatasourceIdToDataConnectionIdMap_aroundBody158(service,user,joinPoint);
    }
}
