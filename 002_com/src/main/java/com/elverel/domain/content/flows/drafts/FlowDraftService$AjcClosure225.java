/*
 * Replays a captured call to refreshDraftIfVirtualAndCreateImpl_aroundBody224 when AspectJ around
 * advice proceeds, reading every argument from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure225 extends AroundClosure 
{
   public FlowDraftService$AjcClosure225(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = super.state;
      // The casts follow the fixed slot order: service, manager, entity, flow, join point. The
      // body's result is returned as it is.
      return FlowDraftService.refreshDraftIfVirtualAndCreateImpl_aroundBody224((FlowDraftService)state[0],
            (FlowDraftManager)state[1], (FlowDraftEntity)state[2], (IFlow)state[3], (JoinPoint)state[4]);
   }
}
