/*
 * AspectJ around closure for flowContainsParameters_aroundBody78: run unpacks the service, user,
 * flow ID and join point from state slots 0 to 3 and returns the method's boolean answer.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure79 extends AroundClosure {
   public FlowParameterService$AjcClosure79(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      FlowParameterService service = (FlowParameterService)closureState[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      int flowId = Conversions.intValue(closureState[2]);
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      boolean containsParameters = FlowParameterService.flowContainsParameters_aroundBody78(service, user, flowId, joinPoint);
      // run must return Object, so the primitive boolean is boxed with Conversions.booleanObject
      // before it reaches the advice.
      return Conversions.booleanObject(containsParameters);
   }
}
