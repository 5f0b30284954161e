/*
 * Lets around advice proceed into the lockFlowDraftForEncryption body with the stored service,
 * FlowDraftLockManager, two ints and join point.
 */
package com.elverel.domain.content.flows.drafts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure153 extends AroundClosure {
  public FlowDraftService$AjcClosure153(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The two ints are unboxed from state slots 2 and 3 in that order, so swapping the slots would
    // swap the arguments.
    FlowDraftService.lockFlowDraftForEncryption_aroundBody152((FlowDraftService)state[0], (FlowDraftLockManager)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
