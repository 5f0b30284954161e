/*
 * Lets around advice proceed into the unsetPendingExtractEncryptionStateOnSite body numbered 166,
 * which takes a FlowDraftEncryptionHelper, an int and an ExtractEncryptionState.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure167 extends AroundClosure {
  public FlowDraftService$AjcClosure167(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The int result is boxed with intObject so run can return it; every argument is read from
    // state.
    return Conversions.intObject(FlowDraftService.unsetPendingExtractEncryptionStateOnSite_aroundBody166((FlowDraftService)state[0], (FlowDraftEncryptionHelper)state[1], Conversions.intValue(state[2]), (ExtractEncryptionState)state[3], (JoinPoint)state[4]));
  }
}
