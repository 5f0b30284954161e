/*
 * Resumes getAllNonVirtualDraftOwnerIdsForFlow's body from around advice, with the service, user,
 * int argument and join point read from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure99 extends AroundClosure {
  public FlowDraftService$AjcClosure99(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The body's result is handed back unchanged as run's Object.
    return FlowDraftService.getAllNonVirtualDraftOwnerIdsForFlow_aroundBody98(
      ((FlowDraftService) state[0]), ((IAuthenticatedUser) state[1]), org.aspectj.runtime.internal.Conversions.intValue(state[2]), ((JoinPoint) state[3]));
  }
}
