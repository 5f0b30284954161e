/*
 * Around closure for getDataConnection_aroundBody26. This form takes a single service, a user and
 * an int id.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure27 extends AroundClosure {
    public DataConnectionService$AjcClosure27(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      // The service is read from run's array. The user, id and join point come from state slots 1
      // to 3, and the id is unboxed with Conversions.intValue.
      DataConnectionService service = (DataConnectionService)args[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      int id = Conversions.intValue(closureState[2]);
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      return DataConnectionService.getDataConnection_aroundBody26(service,user,id,joinPoint);
    }
}
