/*
 * Around closure for designateCustomOauth_aroundBody168, which returns nothing. Run reads the
 * service, connection id, owner type, both endpoint strings and the join point from state slots 0
 * to 5.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure169 extends AroundClosure {
    public DataConnectionService$AjcClosure169(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      // The connection id is kept boxed in state and is unboxed here.
      int connId = Conversions.intValue(closureState[1]);
      IDataConnection.OwnerType ownerType = (IDataConnection.OwnerType)closureState[2];
      String authorizationEndpoint = (String)closureState[3];
      String tokenEndpoint = (String)closureState[4];
      JoinPoint joinPoint = (JoinPoint)closureState[5];
      DataConnectionService.designateCustomOauth_aroundBody168(service,connId,ownerType,authorizationEndpoint,tokenEndpoint,joinPoint);
      // Run must return an Object and the void call gives none, so run returns null.
      return null;
    }
}
