/*
 * When advice proceeds, this AroundClosure calls
 * ExtractActionService.auditExtractActionFailureTransactional_aroundBody20.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractActionService$AjcClosure21 extends AroundClosure {

  public ExtractActionService$AjcClosure21(Object[] state) {
    super(state);
  }

  /**
   * The service instance comes from args[0], the arguments passed to proceed. Every other argument
   * comes from state slots 1 to 6. Slot 3 is unboxed to int, while slot 4 stays a boxed Integer.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    ExtractActionService.auditExtractActionFailureTransactional_aroundBody20((ExtractActionService) args[0], (ExtractActionService.ExtractAction) state[1], (String) state[2], Conversions.intValue(state[3]), (Integer) state[4], (Throwable) state[5],
        (JoinPoint) state[6]);
    return null;
  }
}
