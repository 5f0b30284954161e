/*
 * Lets around advice proceed into the runEncryptionAction body numbered 156, taking every argument
 * from the captured state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure157 extends AroundClosure {
  public FlowDraftService$AjcClosure157(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Unlike the closure for body 154, state[0] supplies the service, so run's args are not read;
    // the boolean result is boxed to an Object.
    return Conversions.booleanObject(FlowDraftService.runEncryptionAction_aroundBody156((FlowDraftService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (ExtractEncryptionState)state[3], (JoinPoint)state[4]));
  }
}
