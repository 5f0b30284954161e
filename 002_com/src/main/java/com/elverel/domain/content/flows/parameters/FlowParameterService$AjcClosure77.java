/*
 * AspectJ around closure for flowContainsParameters_aroundBody76: run unpacks the user, a flow ID
 * and the join point and returns the method's boolean answer.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure77 extends AroundClosure {
   public FlowParameterService$AjcClosure77(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // The service is read from the run arguments rather than from state slot 0.
      FlowParameterService service = (FlowParameterService)args[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      int flowId = Conversions.intValue(closureState[2]);
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      boolean containsParameters = FlowParameterService.flowContainsParameters_aroundBody76(service, user, flowId, joinPoint);
      // run must return Object, so the primitive result is boxed with Conversions.booleanObject.
      return Conversions.booleanObject(containsParameters);
   }
}
