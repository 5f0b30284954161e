/*
 * Resumes the five-argument renameDraft body from around advice, reading the service, user, both
 * Strings and join point from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure77 extends AroundClosure {
  public FlowDraftService$AjcClosure77(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // Both middle slots are cast to String, so swapping state[2] and state[3] would not raise an
    // error here.
    return FlowDraftService.renameDraft_aroundBody76(
      ((FlowDraftService) state[0]), ((IAuthenticatedUser) state[1]), ((String) state[2]), ((String) state[3]), ((JoinPoint) state[4]));
  }
}
