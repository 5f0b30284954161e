/*
 * Resumes getDraftByUserAndFlowId's body from around advice, reading the service, user, int
 * argument and join point from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure87 extends AroundClosure {
  public FlowDraftService$AjcClosure87(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The body's result is passed back as an Object with no further handling.
    return FlowDraftService.getDraftByUserAndFlowId_aroundBody86(
      ((FlowDraftService) state[0]), ((IAuthenticatedUser) state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), ((JoinPoint) state[3]));
  }
}
