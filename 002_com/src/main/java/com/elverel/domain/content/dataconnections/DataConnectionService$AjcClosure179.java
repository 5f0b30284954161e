/*
 * Around closure for getDataConnection_aroundBody178. It looks up one connection by int id for a
 * user.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure179 extends AroundClosure {
    public DataConnectionService$AjcClosure179(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      DataConnectionService target = (DataConnectionService)closureState[1];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[2];
      // The id is kept boxed in state and turned back into an int with Conversions.intValue.
      int id = Conversions.intValue(closureState[3]);
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      // The call's return value goes back unchanged to the advice that called run.
      return DataConnectionService.getDataConnection_aroundBody178(service,target,user,id,joinPoint);
    }
}
