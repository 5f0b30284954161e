/*
 * Lets around advice proceed into the findFlowDraftsByExtractEncryptionState body numbered 198,
 * with an int and an ExtractEncryptionState.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure199 extends AroundClosure {
  public FlowDraftService$AjcClosure199(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The arguments match the closure for body 196, but the service is read from state[0], so
    // run's args are not used.
    return FlowDraftService.findFlowDraftsByExtractEncryptionState_aroundBody198((FlowDraftService)state[0], Conversions.intValue(state[1]), (ExtractEncryptionState)state[2], (JoinPoint)state[3]);
  }
}
