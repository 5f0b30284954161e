/*
 * AspectJ around closure for deleteParameterDataByFlowId_aroundBody72: run unpacks the user, a
 * boxed flow ID and the join point, calls the method and returns null.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure73 extends AroundClosure {
   public FlowParameterService$AjcClosure73(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // The service is read from the run arguments rather than state slot 0.
      FlowParameterService service = (FlowParameterService)args[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      int flowId = Conversions.intValue(closureState[2]);
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      FlowParameterService.deleteParameterDataByFlowId_aroundBody72(service, user, flowId, joinPoint);
      return null;
   }
}
