/*
 * When around advice proceeds, this AroundClosure runs
 * ExtractActionService.unsetDatasourceExtractCreationPending_aroundBody32 with its captured state.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractActionService$AjcClosure33 extends AroundClosure {

  public ExtractActionService$AjcClosure33(Object[] state) {
    super(state);
  }

  /**
   * Slot 0 is the service, slot 1 is unboxed to int by Conversions.intValue, and slot 2 is the
   * JoinPoint. The method returns null because the body has no result.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    ExtractActionService.unsetDatasourceExtractCreationPending_aroundBody32((ExtractActionService) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
    return null;
  }
}
