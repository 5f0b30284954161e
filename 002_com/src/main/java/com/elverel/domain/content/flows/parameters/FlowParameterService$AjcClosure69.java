/*
 * AspectJ around closure for createFlowRunSpecParameters_aroundBody68: run reads the user, two int
 * IDs, a list, a collection and the join point from state slots 1 to 6. It passes them on in that
 * same order.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure69 extends AroundClosure {
   public FlowParameterService$AjcClosure69(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      // The service comes from the run arguments rather than state slot 0, so the target given at
      // proceed time is used.
      FlowParameterService service = (FlowParameterService)args[0];
      IAuthenticatedUser user = (IAuthenticatedUser)closureState[1];
      int firstId = Conversions.intValue(closureState[2]);
      int secondId = Conversions.intValue(closureState[3]);
      List list = (List)closureState[4];
      Collection collection = (Collection)closureState[5];
      JoinPoint joinPoint = (JoinPoint)closureState[6];
      FlowParameterService.createFlowRunSpecParameters_aroundBody68(service, user, firstId, secondId, list, collection, joinPoint);
      // The wrapped method returns nothing, so run always hands null back to the advice.
      return null;
   }
}
