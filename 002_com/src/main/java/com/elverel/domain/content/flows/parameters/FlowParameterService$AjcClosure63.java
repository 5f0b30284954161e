/*
 * AspectJ around closure that holds the arguments of a FlowParameterService lookup by a collection
 * of IDs and, when run, hands them to findParametersByIds_aroundBody62 and returns its result. Its
 * state array is positional: two service references, then the user, the ID collection and the join
 * point.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure63 extends AroundClosure {
   public FlowParameterService$AjcClosure63(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      FlowParameterService thisService = (FlowParameterService)closureState[0];
      FlowParameterService targetService = (FlowParameterService)closureState[1];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[2];
      Collection ids = (Collection)closureState[3];
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      return FlowParameterService.findParametersByIds_aroundBody62(thisService, targetService, user, ids, joinPoint);
   }
}
