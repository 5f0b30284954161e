/*
 * Around closure for getDataConnectionsForIds_aroundBody174. It takes two service references, a
 * user and a raw Collection of ids.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure175 extends AroundClosure {
    public DataConnectionService$AjcClosure175(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      DataConnectionService target = (DataConnectionService)closureState[1];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[2];
      // The raw Collection cast checks only the container type. The types of its elements are not
      // checked at this cast.
      Collection ids = (Collection)closureState[3];
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      return DataConnectionService.getDataConnectionsForIds_aroundBody174(service,target,user,ids,joinPoint);
    }
}
