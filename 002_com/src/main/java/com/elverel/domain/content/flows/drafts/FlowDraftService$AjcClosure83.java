/*
 * Lets around advice proceed into refreshDraftIfVirtualAndCreateImpl's body, passing the service,
 * manager, draft entity, flow and join point from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure83 extends AroundClosure {
  public FlowDraftService$AjcClosure83(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Each state slot is cast to its parameter type, so the slot order must match the body
    // method's parameter order.
    return FlowDraftService.refreshDraftIfVirtualAndCreateImpl_aroundBody82(
      ((FlowDraftService) state[0]), ((FlowDraftManager) state[1]), ((FlowDraftEntity) state[2]), ((IFlow) state[3]), ((JoinPoint) state[4]));
  }
}
