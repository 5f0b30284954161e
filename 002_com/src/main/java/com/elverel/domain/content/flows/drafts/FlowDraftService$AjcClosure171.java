/*
 * Lets around advice proceed into the unsetPendingExtractEncryptionStateOnSite body numbered 170,
 * with an int and an ExtractEncryptionState.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure171 extends AroundClosure {
  public FlowDraftService$AjcClosure171(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The arguments match the closure for body 168, but the service comes from state[0] instead of
    // run's args[0]; the int result is boxed.
    return Conversions.intObject(FlowDraftService.unsetPendingExtractEncryptionStateOnSite_aroundBody170((FlowDraftService)state[0], Conversions.intValue(state[1]), (ExtractEncryptionState)state[2], (JoinPoint)state[3]));
  }
}
