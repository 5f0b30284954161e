/*
 * Lets around advice proceed into the setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts
 * body numbered 192, with one int.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure193 extends AroundClosure {
  public FlowDraftService$AjcClosure193(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // This differs from the closure for body 190 only in reading the service from state[0], so
    // run's args are not used.
    return FlowDraftService.setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts_aroundBody192((FlowDraftService)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
  }
}
