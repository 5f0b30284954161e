/*
 * Around closure for getDatasourceIdToDataConnectionCountMap_aroundBody152. When run is called, it
 * makes that call and passes back the result.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure153 extends AroundClosure {
    public DataConnectionService$AjcClosure153(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      // The service comes from index 0 of the array handed to run. The user, the id list and the
      // join point come from state slots 1 to 3.
      DataConnectionService service = (DataConnectionService)args[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      List dsIds = (List)closureState[2];
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      return DataConnectionService.getDatasourceIdToDataConnectionCountMap_aroundBody152(service,user,dsIds,joinPoint);
    }
}
