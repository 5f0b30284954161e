/*
 * Lets around advice proceed into the setPendingExtractEncryptionStateForEnforcedEncryption body
 * numbered 184, with a single int besides the service.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure185 extends AroundClosure {
  public FlowDraftService$AjcClosure185(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The service is read from run's args[0]; the int comes from state[1], and the result is
    // boxed.
    return Conversions.intObject(FlowDraftService.setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody184((FlowDraftService)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]));
  }
}
