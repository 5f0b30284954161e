/*
 * Resumes reapFlowDrafts' body from around advice with the service, user, two dates and join point
 * stored in state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure63 extends AroundClosure {
  public FlowDraftService$AjcClosure63(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Boxing through intObject lets the advice receive the body's int result as an Integer.
    return org.aspectj.runtime.internal.Conversions.intObject(FlowDraftService.reapFlowDrafts_aroundBody62(
      ((FlowDraftService) state[0]), ((IAuthenticatedUser) state[1]), ((java.util.Date) state[2]), ((java.util.Date) state[3]), ((JoinPoint) state[4])));
  }
}
