/*
 * Around closure for getDatasourceIdToDataConnectionIdMap_aroundBody182. This form takes a
 * collection of datasource ids as well as a user and two service references.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure183 extends AroundClosure {
    public DataConnectionService$AjcClosure183(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      DataConnectionService target = (DataConnectionService)closureState[1];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[2];
      Collection dsIds = (Collection)closureState[3];
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      // The call's result is returned unchanged. Run's own argument array is not read.
      return DataConnectionService.getDatasourceIdToDataConnectionIdMap_aroundBody182(service,target,user,dsIds,joinPoint);
    }
}
