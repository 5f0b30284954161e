/*
 * Replays a captured call to refreshDraftIfVirtualAndCreateImpl_aroundBody36 for AspectJ around
 * advice, and returns the body's result.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure37 extends AroundClosure 
{
   public FlowDraftService$AjcClosure37(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The state order is service, draft manager, draft entity, flow, join point. Changing the
      // order in which the array is filled would break these casts.
      return FlowDraftService.refreshDraftIfVirtualAndCreateImpl_aroundBody36((FlowDraftService)state[0],
            (FlowDraftManager)state[1], (FlowDraftEntity)state[2], (IFlow)state[3], (JoinPoint)state[4]);
   }
}
