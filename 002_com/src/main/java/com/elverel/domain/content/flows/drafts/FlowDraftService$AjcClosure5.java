/*
 * Lets around advice proceed into refreshDraftIfVirtualAndCreateImpl's body by calling the static
 * body method with five values captured in this closure's state array.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure5 extends AroundClosure {
  public FlowDraftService$AjcClosure5(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The slot order is fixed as service, manager, draft entity, flow, then join point, and a
    // mismatch throws ClassCastException at these casts.
    return FlowDraftService.refreshDraftIfVirtualAndCreateImpl_aroundBody4(
      ((FlowDraftService) state[0]), ((FlowDraftManager) state[1]), ((FlowDraftEntity) state[2]), ((IFlow) state[3]), ((JoinPoint) state[4]));
  }
}
