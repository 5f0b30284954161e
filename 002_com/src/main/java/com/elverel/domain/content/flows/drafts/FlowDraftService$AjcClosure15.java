/*
 * Lets around advice proceed into the deleteDraftById body of FlowDraftService by replaying the
 * arguments that the constructor hands to AroundClosure as its state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure15 extends AroundClosure {
  public FlowDraftService$AjcClosure15(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Only the service comes from run's own args[0]; the user, the unboxed int and the join point
    // are read from the captured state.
    FlowDraftService.deleteDraftById_aroundBody14((FlowDraftService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    // The body is void, so run returns null to meet its Object result.
    return null;
  }
}
