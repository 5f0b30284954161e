/*
 * AspectJ around closure for findParametersForFlowOutputStepsForServer_aroundBody6: run unpacks
 * the service, user, list, a boolean flag and the join point from its state and returns that
 * method's result.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure7 extends AroundClosure {
   public FlowParameterService$AjcClosure7(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      FlowParameterService service = (FlowParameterService)closureState[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      List list = (List)closureState[2];
      // The flag is stored boxed and is unboxed with Conversions.booleanValue before the call.
      boolean flag = Conversions.booleanValue(closureState[3]);
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      return FlowParameterService.findParametersForFlowOutputStepsForServer_aroundBody6(service, user, list, flag, joinPoint);
   }
}
