/*
 * Lets around advice proceed into the findFlowDraftsByExtractEncryptionState body numbered 194,
 * passing a stored FlowDraftEncryptionHelper, int and ExtractEncryptionState.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure195 extends AroundClosure {
  public FlowDraftService$AjcClosure195(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // All arguments, the service included, come from state slots 0 to 4, and the result is
    // returned as an Object.
    return FlowDraftService.findFlowDraftsByExtractEncryptionState_aroundBody194((FlowDraftService)state[0], (FlowDraftEncryptionHelper)state[1], Conversions.intValue(state[2]), (ExtractEncryptionState)state[3], (JoinPoint)state[4]);
  }
}
