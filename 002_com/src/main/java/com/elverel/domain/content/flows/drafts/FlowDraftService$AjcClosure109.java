/*
 * Closure for the moveFlowDraft overload taking a user and two ints. It forwards every captured
 * state value, receiver included, to the static body.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure109 extends AroundClosure {

   public FlowDraftService$AjcClosure109(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      // Indices two and three are unboxed with Conversions.intValue to match the primitive
      // parameters.
      FlowDraftService.moveFlowDraft_aroundBody108((FlowDraftService)state[0], (IAuthenticatedUser)state[1],
            Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      // Null is returned because the body is void.
      return null;
   }
}
