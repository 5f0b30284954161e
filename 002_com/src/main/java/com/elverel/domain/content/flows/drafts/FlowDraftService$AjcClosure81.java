/*
 * Resumes decoupleDraftsFromFlow's body from around advice, with every value, the service
 * included, read from the six-slot state array.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure81 extends AroundClosure {
  public FlowDraftService$AjcClosure81(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Two int parameters arrive boxed in state[2] and state[4] and are unboxed before the call.
    // The int result is boxed again for run's Object return.
    return org.aspectj.runtime.internal.Conversions.intObject(FlowDraftService.decoupleDraftsFromFlow_aroundBody80(
      ((FlowDraftService) state[0]), ((IAuthenticatedUser) state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), ((String) state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]), ((JoinPoint) state[5])));
  }
}
