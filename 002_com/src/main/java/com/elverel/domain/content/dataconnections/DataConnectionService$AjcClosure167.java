/*
 * Around closure for designateCustomOauth_aroundBody166, which returns nothing. It passes a
 * connection id, an owner type, an authorization endpoint and a token endpoint.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure167 extends AroundClosure {
    public DataConnectionService$AjcClosure167(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      // The service is taken from run's array. The other five values come from state slots 1 to 5.
      DataConnectionService service = (DataConnectionService)args[0];
      int connId = Conversions.intValue(closureState[1]);
      IDataConnection.OwnerType ownerType = (IDataConnection.OwnerType)closureState[2];
      String authorizationEndpoint = (String)closureState[3];
      String tokenEndpoint = (String)closureState[4];
      JoinPoint joinPoint = (JoinPoint)closureState[5];
      DataConnectionService.designateCustomOauth_aroundBody166(service,connId,ownerType,authorizationEndpoint,tokenEndpoint,joinPoint);
      // The call returns nothing, but run must return an Object, so null goes back to the advice.
      return null;
    }
}
