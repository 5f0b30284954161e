/*
 * Resumes the four-argument removeOldSessionIds body from around advice, with the service, user,
 * Date and join point all taken from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure69 extends AroundClosure {
  public FlowDraftService$AjcClosure69(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Returns the body's int as an Integer so the advice can pass it on as an Object.
    return org.aspectj.runtime.internal.Conversions.intObject(FlowDraftService.removeOldSessionIds_aroundBody68(
      ((FlowDraftService) state[0]), ((IAuthenticatedUser) state[1]), ((java.util.Date) state[2]), ((org.aspectj.lang.JoinPoint) state[3])));
  }
}
