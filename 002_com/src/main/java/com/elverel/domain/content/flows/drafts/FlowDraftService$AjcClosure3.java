/*
 * Replays a captured call to updateFlowDraft_aroundBody2 for AspectJ around advice, unpacking
 * seven state slots and returning the body's result from run.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure3 extends AroundClosure 
{
   public FlowDraftService$AjcClosure3(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The slot order is service, manager, user, draft entity, save params, flow, join point. A
      // layout that differs from this signature would fail at the casts.
      return FlowDraftService.updateFlowDraft_aroundBody2((FlowDraftService)state[0], (FlowDraftManager)state[1],
            (IAuthenticatedUser)state[2], (FlowDraftEntity)state[3], (FlowDraftSaveParams)state[4],
            (IFlow)state[5], (JoinPoint)state[6]);
   }
}
