/*
 * Lets around advice proceed into the setPendingExtractEncryptionStateForDisabledEncryption body
 * numbered 172, passing a stored FlowDraftEncryptionHelper and int.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure173 extends AroundClosure {
  public FlowDraftService$AjcClosure173(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // All values come from state, and the body's int result is boxed with intObject for run's
    // Object return.
    return Conversions.intObject(FlowDraftService.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody172((FlowDraftService)state[0], (FlowDraftEncryptionHelper)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]));
  }
}
