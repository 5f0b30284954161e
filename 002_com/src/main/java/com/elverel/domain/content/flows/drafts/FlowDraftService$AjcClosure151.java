/*
 * Lets around advice proceed into the canPerformEncryptionAction body, passing the stored service,
 * user, int and join point.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure151 extends AroundClosure {
  public FlowDraftService$AjcClosure151(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Every argument, the service included, comes from state, and the boolean result is boxed so
    // run can return it as an Object.
    return Conversions.booleanObject(FlowDraftService.canPerformEncryptionAction_aroundBody150((FlowDraftService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]));
  }
}
