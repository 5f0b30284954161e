/*
 * When around advice proceeds, this AroundClosure invokes
 * ExtractActionService.auditExtractActionFailureTransactional_aroundBody22 with its captured
 * state.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractActionService$AjcClosure23 extends AroundClosure {

  public ExtractActionService$AjcClosure23(Object[] state) {
    super(state);
  }

  /**
   * Unlike the args-based variant, all seven arguments come from state here. Slot 3 becomes an int
   * through Conversions.intValue, slot 5 is the Throwable, and the method returns null.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    ExtractActionService.auditExtractActionFailureTransactional_aroundBody22((ExtractActionService) state[0], (ExtractActionService.ExtractAction) state[1], (String) state[2], Conversions.intValue(state[3]), (Integer) state[4], (Throwable) state[5],
        (JoinPoint) state[6]);
    return null;
  }
}
