/*
 * Around closure for getDataConnection_aroundBody28. Run passes the service, user, unboxed id and
 * join point from state slots 0 to 3 and returns the call's result.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure29 extends AroundClosure {
    public DataConnectionService$AjcClosure29(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      // The id is stored boxed because state is an Object array.
      int id = Conversions.intValue(closureState[2]);
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      return DataConnectionService.getDataConnection_aroundBody28(service,user,id,joinPoint);
    }
}
