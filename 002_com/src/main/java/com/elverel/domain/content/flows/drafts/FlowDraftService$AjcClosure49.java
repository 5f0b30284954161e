/*
 * Replays a captured call to refreshDraftIfVirtualAndCreateImpl_aroundBody48 for AspectJ around
 * advice, and returns its result.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure49 extends AroundClosure 
{
   public FlowDraftService$AjcClosure49(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The five slots hold the service, draft manager, draft entity, flow and join point. Each is
      // cast directly, so the array order must match this signature.
      return FlowDraftService.refreshDraftIfVirtualAndCreateImpl_aroundBody48((FlowDraftService)state[0],
            (FlowDraftManager)state[1], (FlowDraftEntity)state[2], (IFlow)state[3], (JoinPoint)state[4]);
   }
}
