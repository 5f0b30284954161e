/*
 * Resumes the four-argument removeOldSessionIds body from around advice for a user and a Date,
 * returning its int result boxed.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure67 extends AroundClosure {
  public FlowDraftService$AjcClosure67(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service is read from args[0] instead of state[0], and the int result is boxed for run's
    // Object return.
    return org.aspectj.runtime.internal.Conversions.intObject(FlowDraftService.removeOldSessionIds_aroundBody66(
      ((FlowDraftService) args[0]), ((IAuthenticatedUser) state[1]), ((java.util.Date) state[2]), ((org.aspectj.lang.JoinPoint) state[3])));
  }
}
