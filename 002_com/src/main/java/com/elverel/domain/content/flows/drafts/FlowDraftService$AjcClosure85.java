/*
 * Resumes getDraftByUserAndFlowId's body from around advice for a user and an int argument,
 * returning the body's result.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure85 extends AroundClosure {
  public FlowDraftService$AjcClosure85(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service is taken from args[0], and state[2] is unboxed to int with Conversions.intValue.
    return FlowDraftService.getDraftByUserAndFlowId_aroundBody84(
      ((FlowDraftService) args[0]), ((IAuthenticatedUser) state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), ((JoinPoint) state[3]));
  }
}
