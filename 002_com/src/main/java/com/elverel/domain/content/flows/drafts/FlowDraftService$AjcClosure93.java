/*
 * Resumes getAllFlowDraftsCount's body from around advice for a user and returns its int result as
 * an Integer.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure93 extends AroundClosure {
  public FlowDraftService$AjcClosure93(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service is read from args[0], and only the user and join point come from state.
    return org.aspectj.runtime.internal.Conversions.intObject(FlowDraftService.getAllFlowDraftsCount_aroundBody92(
      ((FlowDraftService) args[0]), ((IAuthenticatedUser) state[1]), ((JoinPoint) state[2])));
  }
}
