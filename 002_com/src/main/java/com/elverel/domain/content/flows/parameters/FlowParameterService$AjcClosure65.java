/*
 * AspectJ around closure for getParameterOverrideValuesWithParameterLuid_aroundBody64: run unpacks
 * the user, an int ID and the join point from its state and returns that method's result.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure65 extends AroundClosure {
   public FlowParameterService$AjcClosure65(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // The service is taken from the run arguments rather than from state slot 0, so the target
      // supplied when the advice proceeds is the one called.
      FlowParameterService service = (FlowParameterService)args[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      int id = Conversions.intValue(closureState[2]);
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      return FlowParameterService.getParameterOverrideValuesWithParameterLuid_aroundBody64(service, user, id, joinPoint);
   }
}
