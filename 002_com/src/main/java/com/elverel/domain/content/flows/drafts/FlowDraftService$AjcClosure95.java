/*
 * Resumes getAllFlowDraftsCount's body from around advice with the service, user and join point
 * taken from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure95 extends AroundClosure {
  public FlowDraftService$AjcClosure95(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // intObject boxes the int result because run must return an Object.
    return org.aspectj.runtime.internal.Conversions.intObject(FlowDraftService.getAllFlowDraftsCount_aroundBody94(
      ((FlowDraftService) state[0]), ((IAuthenticatedUser) state[1]), ((JoinPoint) state[2])));
  }
}
