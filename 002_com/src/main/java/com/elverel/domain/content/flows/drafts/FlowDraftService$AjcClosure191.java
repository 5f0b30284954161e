/*
 * Lets around advice proceed into the setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts
 * body numbered 190, with one int.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure191 extends AroundClosure {
  public FlowDraftService$AjcClosure191(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The service is taken from run's args[0]; the int is unboxed from state[1], and the Object
    // result is returned as it is.
    return FlowDraftService.setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts_aroundBody190((FlowDraftService)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
  }
}
