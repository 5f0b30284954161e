/*
 * Lets around advice proceed into the unsetPendingExtractEncryptionStateOnSite body numbered 168,
 * which takes only an int and an ExtractEncryptionState besides the service.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure169 extends AroundClosure {
  public FlowDraftService$AjcClosure169(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The service is read from run's args[0], so state slot 0 is not read; the int result is boxed
    // before it is returned.
    return Conversions.intObject(FlowDraftService.unsetPendingExtractEncryptionStateOnSite_aroundBody168((FlowDraftService)args[0], Conversions.intValue(state[1]), (ExtractEncryptionState)state[2], (JoinPoint)state[3]));
  }
}
