/*
 * Lets around advice proceed into the setPendingExtractEncryptionStateForEnforcedEncryption body
 * numbered 186, with one int.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure187 extends AroundClosure {
  public FlowDraftService$AjcClosure187(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The call has the same shape as in the closure for body 184, but the service is read from
    // state[0], so run's args are not used.
    return Conversions.intObject(FlowDraftService.setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody186((FlowDraftService)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]));
  }
}
