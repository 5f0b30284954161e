/*
 * Around closure for getDataConnectionsForIds_aroundBody34. This form takes a single service, a
 * user and a collection of ids.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure35 extends AroundClosure {
    public DataConnectionService$AjcClosure35(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      // The service comes from run's array. The user, ids and join point come from state slots 1
      // to 3, and the ids are cast only as a raw Collection.
      DataConnectionService service = (DataConnectionService)args[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      Collection ids = (Collection)closureState[2];
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      return DataConnectionService.getDataConnectionsForIds_aroundBody34(service,user,ids,joinPoint);
    }
}
