/*
 * Resumes save's body from around advice for a user and FlowDraftSaveParams.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure7 extends AroundClosure {
  public FlowDraftService$AjcClosure7(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The receiving service is taken from run's args[0]. The user, params and join point come from
    // state slots 1 to 3.
    return FlowDraftService.save_aroundBody6(
      ((FlowDraftService) args[0]), ((IAuthenticatedUser) state[1]), ((FlowDraftSaveParams) state[2]), ((JoinPoint) state[3]));
  }
}
