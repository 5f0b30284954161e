/*
 * Around closure for deleteByOwner_aroundBody172, which returns nothing. The service, owner type,
 * owner id and join point come from state slots 0 to 3.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure173 extends AroundClosure {
    public DataConnectionService$AjcClosure173(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      IDataConnection.OwnerType ownerType = (IDataConnection.OwnerType)closureState[1];
      // This is a plain cast to Integer with no unboxing, so a null passes straight through to the
      // call.
      Integer ownerId = (Integer)closureState[2];
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      DataConnectionService.deleteByOwner_aroundBody172(service,ownerType,ownerId,joinPoint);
      // Run's Object return has nothing to carry from a void call, so it returns null.
      return null;
    }
}
