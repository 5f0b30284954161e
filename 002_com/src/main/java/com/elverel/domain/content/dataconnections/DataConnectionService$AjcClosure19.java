/*
 * Around closure for findByOwnerAndName_aroundBody18. It looks up a connection by owner id,
 * connection name and owner type.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure19 extends AroundClosure {
    public DataConnectionService$AjcClosure19(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      // The service comes from index 0 of run's array. State slots 1 to 4 supply the owner id,
      // name, owner type and join point, in the order the call takes them.
      DataConnectionService service = (DataConnectionService)args[0];
      int ownerId = Conversions.intValue(closureState[1]);
      String dataConnectionName = (String)closureState[2];
      IDataConnection.OwnerType ownerType = (IDataConnection.OwnerType)closureState[3];
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      return DataConnectionService.findByOwnerAndName_aroundBody18(service,ownerId,dataConnectionName,ownerType,joinPoint);
    }
}
