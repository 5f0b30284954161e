/*
 * Closure for the moveFlowDraft overload that takes a user and two ints. Run calls the static body
 * when around advice proceeds.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure107 extends AroundClosure {

   public FlowDraftService$AjcClosure107(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      // The receiver comes from run's args[0]. The user, both ints and the join point come from
      // state, and the ints are unboxed to primitives.
      FlowDraftService.moveFlowDraft_aroundBody106((FlowDraftService)args[0], (IAuthenticatedUser)state[1],
            Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
      // The body is void, so run returns null.
      return null;
   }
}
