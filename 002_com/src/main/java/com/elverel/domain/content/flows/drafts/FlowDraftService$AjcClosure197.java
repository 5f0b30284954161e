/*
 * Lets around advice proceed into the findFlowDraftsByExtractEncryptionState body numbered 196,
 * with an int and an ExtractEncryptionState.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure197 extends AroundClosure {
  public FlowDraftService$AjcClosure197(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The service comes from run's args[0]; the other values sit one slot lower than in the
    // closure for body 194 because no helper is stored.
    return FlowDraftService.findFlowDraftsByExtractEncryptionState_aroundBody196((FlowDraftService)args[0], Conversions.intValue(state[1]), (ExtractEncryptionState)state[2], (JoinPoint)state[3]);
  }
}
