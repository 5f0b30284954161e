/*
 * Lets around advice proceed into the setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts
 * body numbered 188, passing a stored FlowDraftEncryptionHelper and int.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure189 extends AroundClosure {
  public FlowDraftService$AjcClosure189(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The body's result is returned as an Object without boxing, and all arguments come from
    // state.
    return FlowDraftService.setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts_aroundBody188((FlowDraftService)state[0], (FlowDraftEncryptionHelper)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
  }
}
