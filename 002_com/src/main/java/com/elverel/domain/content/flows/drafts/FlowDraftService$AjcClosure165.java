/*
 * Lets around advice proceed into the findFlowDraftIdsByFlowId body with the stored service,
 * FlowDraftManager, user, int and join point.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure165 extends AroundClosure {
  public FlowDraftService$AjcClosure165(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // State slots follow the parameter order: manager at 1, user at 2, the int at 3 and the join
    // point at 4.
    return FlowDraftService.findFlowDraftIdsByFlowId_aroundBody164((FlowDraftService)state[0], (FlowDraftManager)state[1], (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
  }
}
