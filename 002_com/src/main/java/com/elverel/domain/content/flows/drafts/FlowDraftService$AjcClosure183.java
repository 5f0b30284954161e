/*
 * Lets around advice proceed into the setPendingExtractEncryptionStateForEnforcedEncryption body
 * numbered 182, passing a stored FlowDraftEncryptionHelper and int.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure183 extends AroundClosure {
  public FlowDraftService$AjcClosure183(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Every argument is read from state, and the int result is boxed so run can return it.
    return Conversions.intObject(FlowDraftService.setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody182((FlowDraftService)state[0], (FlowDraftEncryptionHelper)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]));
  }
}
