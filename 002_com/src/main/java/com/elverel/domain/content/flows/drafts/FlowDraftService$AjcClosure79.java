/*
 * Resumes decoupleDraftsFromFlow's body from around advice for a user, an int, a String and a
 * second int, and returns the body's int result boxed.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure79 extends AroundClosure {
  public FlowDraftService$AjcClosure79(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service comes from args[0]. state[2] and state[4] are unboxed with intValue, and
    // intObject boxes the result.
    return org.aspectj.runtime.internal.Conversions.intObject(FlowDraftService.decoupleDraftsFromFlow_aroundBody78(
      ((FlowDraftService) args[0]), ((IAuthenticatedUser) state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), ((String) state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]), ((JoinPoint) state[5])));
  }
}
