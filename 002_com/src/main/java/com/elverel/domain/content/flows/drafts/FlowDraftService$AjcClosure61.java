/*
 * Resumes reapFlowDrafts' body from around advice for a user and two Date values, returning its
 * int result.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure61 extends AroundClosure {
  public FlowDraftService$AjcClosure61(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service comes from args[0]. The int result is boxed with intObject because run must
    // return an Object.
    return org.aspectj.runtime.internal.Conversions.intObject(FlowDraftService.reapFlowDrafts_aroundBody60(
      ((FlowDraftService) args[0]), ((IAuthenticatedUser) state[1]), ((java.util.Date) state[2]), ((java.util.Date) state[3]), ((JoinPoint) state[4])));
  }
}
