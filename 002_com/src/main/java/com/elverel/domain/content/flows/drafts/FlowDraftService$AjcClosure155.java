/*
 * Lets around advice proceed into the runEncryptionAction body numbered 154, which takes a user,
 * an int and an ExtractEncryptionState.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure155 extends AroundClosure {
  public FlowDraftService$AjcClosure155(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The service is taken from run's args[0] rather than state[0], so the instance handed to run
    // is used, while the other values come from state; the boolean result is boxed.
    return Conversions.booleanObject(FlowDraftService.runEncryptionAction_aroundBody154((FlowDraftService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (ExtractEncryptionState)state[3], (JoinPoint)state[4]));
  }
}
