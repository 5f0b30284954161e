/*
 * Around closure for findByWorkbookId_aroundBody2. It fetches by workbook id for a user.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure3 extends AroundClosure {
    public DataConnectionService$AjcClosure3(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      // The workbook id is kept boxed in state slot 2 and is unboxed here. The service, user and
      // join point sit in slots 0, 1 and 3.
      int workbookId = Conversions.intValue(closureState[2]);
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      return DataConnectionService.findByWorkbookId_aroundBody2(service,user,workbookId,joinPoint);
    }
}
