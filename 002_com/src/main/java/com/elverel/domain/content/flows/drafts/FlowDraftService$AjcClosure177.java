/*
 * Lets around advice proceed into the setPendingExtractEncryptionStateForDisabledEncryption body
 * numbered 176, with one int argument.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure177 extends AroundClosure {
  public FlowDraftService$AjcClosure177(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // This matches the closure for body 174, except that the service is read from state[0], so
    // run's args are not used.
    return Conversions.intObject(FlowDraftService.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody176((FlowDraftService)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]));
  }
}
