/*
 * Around closure for getDataConnection_aroundBody184. The service, second service reference, user,
 * id and join point come from state slots 0 to 4.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure185 extends AroundClosure {
    public DataConnectionService$AjcClosure185(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      DataConnectionService target = (DataConnectionService)closureState[1];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[2];
      // Conversions.intValue unboxes the id so the call's primitive int parameter can be filled.
      int id = Conversions.intValue(closureState[3]);
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      return DataConnectionService.getDataConnection_aroundBody184(service,target,user,id,joinPoint);
    }
}
