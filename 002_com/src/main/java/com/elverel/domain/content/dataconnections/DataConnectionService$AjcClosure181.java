/*
 * Around closure for findIdsByDatasourceIds_aroundBody180. Run returns that call's result.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure181 extends AroundClosure {
    public DataConnectionService$AjcClosure181(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      DataConnectionService target = (DataConnectionService)closureState[1];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[2];
      // Slots 0 and 1 both hold service references. Slot 3 holds the datasource ids as a raw
      // Collection, and slot 4 holds the join point.
      Collection dsIds = (Collection)closureState[3];
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      return DataConnectionService.findIdsByDatasourceIds_aroundBody180(service,target,user,dsIds,joinPoint);
    }
}
