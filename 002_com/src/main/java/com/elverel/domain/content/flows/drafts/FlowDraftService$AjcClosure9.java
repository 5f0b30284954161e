/*
 * Resumes save's body from around advice with the service, user, FlowDraftSaveParams and join
 * point all taken from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure9 extends AroundClosure {
  public FlowDraftService$AjcClosure9(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Whatever save's body returns goes back to the advice as run's Object result.
    return FlowDraftService.save_aroundBody8(
      ((FlowDraftService) state[0]), ((IAuthenticatedUser) state[1]), ((FlowDraftSaveParams) state[2]), ((JoinPoint) state[3]));
  }
}
