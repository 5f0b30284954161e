/*
 * Lets around advice proceed into the setPendingExtractEncryptionStateForDisabledEncryption body
 * numbered 174, which takes only an int besides the service.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure175 extends AroundClosure {
  public FlowDraftService$AjcClosure175(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The service comes from run's args[0]; the int is unboxed from state[1] and the int result is
    // boxed again.
    return Conversions.intObject(FlowDraftService.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody174((FlowDraftService)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]));
  }
}
