/*
 * Around closure for getPublishedIdsByProject_aroundBody162. Run reads the service, user, project
 * id and join point from state slots 0 to 3 and returns the call's result.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure163 extends AroundClosure {
    public DataConnectionService$AjcClosure163(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      DataConnectionService service = (DataConnectionService)closureState[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      // State can hold only objects, so Conversions.intValue unboxes the stored project id.
      int projectId = Conversions.intValue(closureState[2]);
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      return DataConnectionService.getPublishedIdsByProject_aroundBody162(service,user,projectId,joinPoint);
    }
}
