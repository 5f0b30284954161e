/*
 * Replays a captured call to refreshDraftIfVirtualAndCreateImpl_aroundBody222 for AspectJ around
 * advice, and returns whatever the body returns.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure223 extends AroundClosure 
{
   public FlowDraftService$AjcClosure223(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // State holds the service, draft manager, draft entity, flow and join point in that order.
      // None of them is a primitive, so nothing needs unboxing.
      return FlowDraftService.refreshDraftIfVirtualAndCreateImpl_aroundBody222((FlowDraftService)state[0],
            (FlowDraftManager)state[1], (FlowDraftEntity)state[2], (IFlow)state[3], (JoinPoint)state[4]);
   }
}
