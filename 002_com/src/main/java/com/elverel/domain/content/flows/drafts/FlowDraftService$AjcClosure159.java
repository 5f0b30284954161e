/*
 * Lets around advice proceed into the refreshDraftIfVirtualAndCreateImpl body, passing the stored
 * service, FlowDraftManager, FlowDraftEntity, IFlow and join point.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure159 extends AroundClosure {
  public FlowDraftService$AjcClosure159(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The result is already an Object and comes back without boxing; all arguments are read from
    // state.
    return FlowDraftService.refreshDraftIfVirtualAndCreateImpl_aroundBody158((FlowDraftService)state[0], (FlowDraftManager)state[1], (FlowDraftEntity)state[2], (IFlow)state[3], (JoinPoint)state[4]);
  }
}
