/*
 * Around closure for getDataConnection_aroundBody188. Run returns whatever that call returns for
 * the given user and id.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure189 extends AroundClosure {
    public DataConnectionService$AjcClosure189(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      DataConnectionService target = (DataConnectionService)closureState[1];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[2];
      // The id is unboxed from state slot 3. Slots 0 and 1 each supply a DataConnectionService
      // reference.
      int id = Conversions.intValue(closureState[3]);
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      return DataConnectionService.getDataConnection_aroundBody188(service,target,user,id,joinPoint);
    }
}
