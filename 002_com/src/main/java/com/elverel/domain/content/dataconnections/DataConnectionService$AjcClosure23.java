/*
 * Around closure for verifyDatasourceHasEmbeddedCredentials_aroundBody22, which takes a datasource
 * id.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure23 extends AroundClosure {
    public DataConnectionService$AjcClosure23(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)args[0];
      int dsId = Conversions.intValue(closureState[1]);
      JoinPoint joinPoint = (JoinPoint)closureState[2];
      // The call yields a primitive boolean. Run must return an Object, so
      // Conversions.booleanObject boxes it.
      return Conversions.booleanObject(DataConnectionService.verifyDatasourceHasEmbeddedCredentials_aroundBody22(service,dsId,joinPoint));
    }
}
