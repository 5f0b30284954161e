/*
 * Closure used by AspectJ around advice on refreshDraftIfVirtualAndCreateImpl. When the advice
 * proceeds, run passes the captured service, manager, draft entity, flow and join point to the
 * static body method.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure1 extends AroundClosure {

   public FlowDraftService$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      // The body's result is returned unchanged. The state entries must follow the body's
      // parameter order, or the casts fail.
      return FlowDraftService.refreshDraftIfVirtualAndCreateImpl_aroundBody0((FlowDraftService)state[0],
            (FlowDraftManager)state[1], (FlowDraftEntity)state[2], (IFlow)state[3], (JoinPoint)state[4]);
   }
}
