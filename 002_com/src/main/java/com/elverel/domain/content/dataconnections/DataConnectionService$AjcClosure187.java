/*
 * Around closure for getDataConnectionsForIds_aroundBody186. The ids it passes are held in a local
 * named dsIds.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure187 extends AroundClosure {
    public DataConnectionService$AjcClosure187(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      DataConnectionService target = (DataConnectionService)closureState[1];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[2];
      // The ids get only a raw Collection cast. Slots 0 and 1 both hold service references, and
      // the call's result is returned unchanged.
      Collection dsIds = (Collection)closureState[3];
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      return DataConnectionService.getDataConnectionsForIds_aroundBody186(service,target,user,dsIds,joinPoint);
    }
}
