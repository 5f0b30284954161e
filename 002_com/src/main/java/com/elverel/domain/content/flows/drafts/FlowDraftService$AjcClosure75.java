/*
 * Resumes the five-argument renameDraft body from around advice for a user and two Strings.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure75 extends AroundClosure {
  public FlowDraftService$AjcClosure75(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service comes from args[0]. The two String slots are passed in order, state[2] then
    // state[3].
    return FlowDraftService.renameDraft_aroundBody74(
      ((FlowDraftService) args[0]), ((IAuthenticatedUser) state[1]), ((String) state[2]), ((String) state[3]), ((JoinPoint) state[4]));
  }
}
