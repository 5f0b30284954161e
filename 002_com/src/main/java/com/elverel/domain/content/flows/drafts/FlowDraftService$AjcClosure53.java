/*
 * Resumes getOrCreateDraftForFlow's body from around advice, reading the service, user, int
 * argument and join point from the captured state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure53 extends AroundClosure {
  public FlowDraftService$AjcClosure53(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // state[2] is unboxed to int with Conversions.intValue, and the body's result is handed back
    // as run's Object.
    return FlowDraftService.getOrCreateDraftForFlow_aroundBody52(
      ((FlowDraftService) state[0]), ((IAuthenticatedUser) state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), ((JoinPoint) state[3]));
  }
}
