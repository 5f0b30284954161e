/*
 * When around advice proceeds, this AroundClosure calls
 * ExtractActionService.unsetDatasourceExtractCreationPending_aroundBody14 with values from its
 * state.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractActionService$AjcClosure15 extends AroundClosure {

  public ExtractActionService$AjcClosure15(Object[] state) {
    super(state);
  }

  /**
   * The body takes two ExtractActionService values, from slots 0 and 1. Slot 2 is unboxed to int
   * by Conversions.intValue. The body returns nothing, so run returns null.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    ExtractActionService.unsetDatasourceExtractCreationPending_aroundBody14((ExtractActionService) state[0], (ExtractActionService) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    return null;
  }
}
