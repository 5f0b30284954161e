/*
 * Around closure for getPublishedIdsByProject_aroundBody160. Run rebuilds the call from stored
 * values and returns its result.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure161 extends AroundClosure {
    public DataConnectionService$AjcClosure161(Object[] args) { super(args); }
    public Object run(Object[] args) {
      Object[] closureState = state;
      // The service comes from run's array; the other values come from state.
      DataConnectionService service = (DataConnectionService)args[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      // The project id is kept boxed in the Object array, so Conversions.intValue turns it back
      // into a primitive int for the call.
      int projectId = Conversions.intValue(closureState[2]);
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      return DataConnectionService.getPublishedIdsByProject_aroundBody160(service,user,projectId,joinPoint);
    }
}
