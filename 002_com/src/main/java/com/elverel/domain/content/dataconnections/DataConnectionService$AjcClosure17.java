/*
 * Around closure for findByDatasourceId_aroundBody16. Run returns that call's result.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure17 extends AroundClosure {
    public DataConnectionService$AjcClosure17(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      // State holds a service reference in both slot 0 and slot 1. Both are passed, in that order,
      // followed by the user, the datasource id and the join point.
      DataConnectionService target = (DataConnectionService)closureState[1];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[2];
      // The datasource id is unboxed to int from its stored object.
      int dsId = Conversions.intValue(closureState[3]);
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      return DataConnectionService.findByDatasourceId_aroundBody16(service,target,user,dsId,joinPoint);
    }
}
