/*
 * Resumes getUnparentedFlowDraftIdsForProjects' body from around advice with all six values, the
 * service included, read from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure91 extends AroundClosure {
  public FlowDraftService$AjcClosure91(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // state[3] and state[4] are unboxed with intValue. The Collection in state[2] is cast raw, so
    // its element type is not checked at this point.
    return FlowDraftService.getUnparentedFlowDraftIdsForProjects_aroundBody90(
      ((FlowDraftService) state[0]), ((IAuthenticatedUser) state[1]), ((Collection) state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]), ((JoinPoint) state[5]));
  }
}
