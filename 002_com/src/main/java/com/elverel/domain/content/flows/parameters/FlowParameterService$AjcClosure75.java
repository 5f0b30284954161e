/*
 * AspectJ around closure for deleteParameterDataByFlowId_aroundBody74: run unpacks the service,
 * user, flow ID and join point from state slots 0 to 3, calls the method and returns null.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure75 extends AroundClosure {
   public FlowParameterService$AjcClosure75(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      FlowParameterService service = (FlowParameterService)closureState[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      // The flow ID is held boxed in the state array and is unboxed here.
      int flowId = Conversions.intValue(closureState[2]);
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      FlowParameterService.deleteParameterDataByFlowId_aroundBody74(service, user, flowId, joinPoint);
      return null;
   }
}
