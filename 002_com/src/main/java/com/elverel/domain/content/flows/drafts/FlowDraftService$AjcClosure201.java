/*
 * Lets around advice proceed into the transferFlowDraftOwnership body, passing a stored
 * FlowDraftManager, user, two ints and join point.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure201 extends AroundClosure {
  public FlowDraftService$AjcClosure201(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The two ints are unboxed from slots 3 and 4 in order, so their positions in state decide
    // which parameter each fills.
    FlowDraftService.transferFlowDraftOwnership_aroundBody200((FlowDraftService)state[0], (FlowDraftManager)state[1], (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
    // The body is void, so run returns null to meet its Object result.
    return null;
  }
}
