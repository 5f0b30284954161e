/*
 * Around closure for verifyDatasourceHasEmbeddedCredentials_aroundBody24. It reads the service,
 * datasource id and join point from state slots 0 to 2.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure25 extends AroundClosure {
    public DataConnectionService$AjcClosure25(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      int dsId = Conversions.intValue(closureState[1]);
      JoinPoint joinPoint = (JoinPoint)closureState[2];
      // Conversions.booleanObject boxes the primitive boolean result to fit run's Object return
      // type.
      return Conversions.booleanObject(DataConnectionService.verifyDatasourceHasEmbeddedCredentials_aroundBody24(service,dsId,joinPoint));
    }
}
