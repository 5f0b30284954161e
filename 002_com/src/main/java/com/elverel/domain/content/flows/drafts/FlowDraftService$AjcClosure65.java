/*
 * Lets around advice proceed into the six-argument removeOldSessionIds body: service, manager,
 * user, a Date, an int and the join point, all read from state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class FlowDraftService$AjcClosure65 extends AroundClosure {
  public FlowDraftService$AjcClosure65(Object[] args) { super(args); }

  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    // state[4] is unboxed with intValue on the way in, and the int result is boxed with intObject
    // on the way out.
    return org.aspectj.runtime.internal.Conversions.intObject(FlowDraftService.removeOldSessionIds_aroundBody64(
      ((FlowDraftService) state[0]), ((com.elverel.domain.content.flows.drafts.FlowDraftManager) state[1]), ((IAuthenticatedUser) state[2]), ((java.util.Date) state[3]), org.aspectj.runtime.internal.Conversions.intValue(state[4]), ((org.aspectj.lang.JoinPoint) state[5])));
  }
}
