/*
 * Replays a captured call to refreshDraftIfVirtualAndCreateImpl_aroundBody26 for AspectJ around
 * advice, returning the body's result as an Object.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure27 extends AroundClosure 
{
   public FlowDraftService$AjcClosure27(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The five state slots hold the service, draft manager, draft entity, flow and join point.
      // All of them are reference types, so only casts are needed.
      return FlowDraftService.refreshDraftIfVirtualAndCreateImpl_aroundBody26((FlowDraftService)state[0],
            (FlowDraftManager)state[1], (FlowDraftEntity)state[2], (IFlow)state[3], (JoinPoint)state[4]);
   }
}
