/*
 * Around closure for getDataConnectionsForIds_aroundBody176. Run reads five state slots (service,
 * second service reference, user, id collection, join point) and returns the call's result.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure177 extends AroundClosure {
    public DataConnectionService$AjcClosure177(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      DataConnectionService target = (DataConnectionService)closureState[1];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[2];
      // The raw Collection cast checks the container only, not its elements.
      Collection ids = (Collection)closureState[3];
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      return DataConnectionService.getDataConnectionsForIds_aroundBody176(service,target,user,ids,joinPoint);
    }
}
