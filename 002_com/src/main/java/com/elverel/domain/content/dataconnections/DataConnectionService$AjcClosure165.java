/*
 * Around closure for getDataConnectionsByOwnerAndClass_aroundBody164. That call takes two
 * DataConnectionService references plus an owner id, a class name, an owner type and the join
 * point.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure165 extends AroundClosure {
    public DataConnectionService$AjcClosure165(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      // Slots 0 and 1 each hold a DataConnectionService. They are passed as two separate arguments
      // and keep their order.
      DataConnectionService target = (DataConnectionService)closureState[1];
      // The owner id is unboxed from its stored object form.
      int ownerId = Conversions.intValue(closureState[2]);
      String className = (String)closureState[3];
      IDataConnection.OwnerType ownerType = (IDataConnection.OwnerType)closureState[4];
      JoinPoint joinPoint = (JoinPoint)closureState[5];
      return DataConnectionService.getDataConnectionsByOwnerAndClass_aroundBody164(service,target,ownerId,className,ownerType,joinPoint);
    }
}
