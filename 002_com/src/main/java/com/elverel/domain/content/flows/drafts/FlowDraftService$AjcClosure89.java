/*
 * Resumes getUnparentedFlowDraftIdsForProjects' body from around advice for a user, a raw
 * Collection and two int arguments.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure89 extends AroundClosure {
  public FlowDraftService$AjcClosure89(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service comes from args[0], and state[3] and state[4] are unboxed to int. The Collection
    // is cast raw, so its elements are not type-checked here.
    return FlowDraftService.getUnparentedFlowDraftIdsForProjects_aroundBody88(
      ((FlowDraftService) args[0]), ((IAuthenticatedUser) state[1]), ((Collection) state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]), ((JoinPoint) state[5]));
  }
}
