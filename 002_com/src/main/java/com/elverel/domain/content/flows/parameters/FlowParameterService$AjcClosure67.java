/*
 * AspectJ around closure for getParameterOverrideValuesWithParameterLuid_aroundBody66: run unpacks
 * the service, user, int ID and join point from its state and returns that method's result.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure67 extends AroundClosure {
   public FlowParameterService$AjcClosure67(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      FlowParameterService service = (FlowParameterService)closureState[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      // The ID is held boxed in the state array and is unboxed through Conversions.intValue before
      // the call.
      int id = Conversions.intValue(closureState[2]);
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      return FlowParameterService.getParameterOverrideValuesWithParameterLuid_aroundBody66(service, user, id, joinPoint);
   }
}
