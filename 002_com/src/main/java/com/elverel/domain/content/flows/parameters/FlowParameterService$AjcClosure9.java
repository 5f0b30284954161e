/*
 * AspectJ around closure for findParametersByFlowIds_aroundBody8: run unpacks the user, a
 * collection of flow IDs and the join point from its state and returns that method's result.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure9 extends AroundClosure {
   public FlowParameterService$AjcClosure9(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // The service is taken from the run arguments rather than from state slot 0.
      FlowParameterService service = (FlowParameterService)args[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      Collection flowIds = (Collection)closureState[2];
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      return FlowParameterService.findParametersByFlowIds_aroundBody8(service, user, flowIds, joinPoint);
   }
}
