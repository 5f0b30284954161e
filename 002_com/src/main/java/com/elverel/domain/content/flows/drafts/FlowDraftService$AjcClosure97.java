/*
 * Resumes getAllNonVirtualDraftOwnerIdsForFlow's body from around advice for a user and an int
 * argument, returning the body's result.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure97 extends AroundClosure {
  public FlowDraftService$AjcClosure97(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service is read from args[0], and state[2] is unboxed with intValue before the call.
    return FlowDraftService.getAllNonVirtualDraftOwnerIdsForFlow_aroundBody96(
      ((FlowDraftService) args[0]), ((IAuthenticatedUser) state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), ((JoinPoint) state[3]));
  }
}
