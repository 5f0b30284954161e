/*
 * Closure used when around advice proceeds into moveFlowDraft. Run forwards the captured service,
 * manager, user, draft entity, an int and the join point to the static body.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure105 extends AroundClosure {

   public FlowDraftService$AjcClosure105(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      // Index four is unboxed with Conversions.intValue because the body takes a primitive int.
      FlowDraftService.moveFlowDraft_aroundBody104((FlowDraftService)state[0], (FlowDraftManager)state[1],
            (IAuthenticatedUser)state[2], (FlowDraftEntity)state[3], Conversions.intValue(state[4]),
            (JoinPoint)state[5]);
      // The body returns nothing, so null is the value handed back to the advice.
      return null;
   }
}
