/*
 * Around closure for deleteByOwner_aroundBody170, which returns nothing. It takes an owner type
 * and an owner id.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure171 extends AroundClosure {
    public DataConnectionService$AjcClosure171(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)args[0];
      IDataConnection.OwnerType ownerType = (IDataConnection.OwnerType)closureState[1];
      // The owner id is only cast to Integer and never unboxed, so a null stored here reaches the
      // call as null.
      Integer ownerId = (Integer)closureState[2];
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      DataConnectionService.deleteByOwner_aroundBody170(service,ownerType,ownerId,joinPoint);
      // The call returns nothing, so run returns null.
      return null;
    }
}
