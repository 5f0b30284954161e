/*
 * Resumes refreshDraftIfVirtualAndCreateImpl's body from around advice with the service, manager,
 * draft entity, flow and join point held in state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure73 extends AroundClosure {
  public FlowDraftService$AjcClosure73(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The body's result is returned unchanged, so the advice sees exactly what the body produced.
    return FlowDraftService.refreshDraftIfVirtualAndCreateImpl_aroundBody72(
      ((FlowDraftService) state[0]), ((FlowDraftManager) state[1]), ((FlowDraftEntity) state[2]), ((IFlow) state[3]), ((JoinPoint) state[4]));
  }
}
