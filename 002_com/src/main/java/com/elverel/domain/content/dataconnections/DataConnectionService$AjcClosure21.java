/*
 * Around closure for findByOwnerAndName_aroundBody20. Every input comes from state slots 0 to 4.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure21 extends AroundClosure {
    public DataConnectionService$AjcClosure21(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      // The owner id is unboxed to int. The name and owner type are plain casts, so nulls in those
      // slots pass through.
      int ownerId = Conversions.intValue(closureState[1]);
      String dataConnectionName = (String)closureState[2];
      IDataConnection.OwnerType ownerType = (IDataConnection.OwnerType)closureState[3];
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      return DataConnectionService.findByOwnerAndName_aroundBody20(service,ownerId,dataConnectionName,ownerType,joinPoint);
    }
}
