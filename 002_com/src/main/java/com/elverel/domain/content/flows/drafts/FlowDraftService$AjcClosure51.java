/*
 * Resumes getOrCreateDraftForFlow's body from around advice for a user and an int argument,
 * returning the body's result.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure51 extends AroundClosure {
  public FlowDraftService$AjcClosure51(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service comes from run's args[0], not from state. state[2] holds a boxed integer that
    // Conversions.intValue unboxes before the call.
    return FlowDraftService.getOrCreateDraftForFlow_aroundBody50(
      ((FlowDraftService) args[0]), ((IAuthenticatedUser) state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), ((JoinPoint) state[3]));
  }
}
