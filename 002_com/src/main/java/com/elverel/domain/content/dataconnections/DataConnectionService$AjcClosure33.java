/*
 * Around closure for getDataConnectionByDataSourceIdAndName_aroundBody32. Every input is read from
 * state slots 0 to 4.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure33 extends AroundClosure {
    public DataConnectionService$AjcClosure33(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      int datasourceId = Conversions.intValue(closureState[2]);
      // The top-level database name is a plain String cast, so a null stored in slot 3 reaches the
      // call unchanged.
      String topLevelDatabase = (String)closureState[3];
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      return DataConnectionService.getDataConnectionByDataSourceIdAndName_aroundBody32(service,user,datasourceId,topLevelDatabase,joinPoint);
    }
}
