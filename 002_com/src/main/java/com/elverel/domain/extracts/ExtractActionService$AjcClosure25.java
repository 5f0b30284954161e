/*
 * When advice proceeds, this AroundClosure calls
 * ExtractActionService.auditExtractActionFailureTransactional_aroundBody24 with values from its
 * state array.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractActionService$AjcClosure25 extends AroundClosure {

  public ExtractActionService$AjcClosure25(Object[] state) {
    super(state);
  }

  /**
   * The body takes two ExtractActionService values, from slots 0 and 1, so each later slot sits
   * one place further on than in the other audit closures. Slot 4 is unboxed to int, and the
   * method returns null.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    ExtractActionService.auditExtractActionFailureTransactional_aroundBody24((ExtractActionService) state[0], (ExtractActionService) state[1], (ExtractActionService.ExtractAction) state[2], (String) state[3], Conversions.intValue(state[4]), (Integer) state[5],
        (Throwable) state[6], (JoinPoint) state[7]);
    return null;
  }
}
