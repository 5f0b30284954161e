/*
 * When advice proceeds, this AroundClosure invokes
 * ExtractActionService.unsetDatasourceExtractCreationPending_aroundBody16 with its captured state.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractActionService$AjcClosure17 extends AroundClosure {

  public ExtractActionService$AjcClosure17(Object[] state) {
    super(state);
  }

  /**
   * Slots 0 and 1 both hold ExtractActionService values. Slot 2 goes through Conversions.intValue
   * to become the int argument. Slot 3 holds the JoinPoint. The method returns null because the
   * body has no result.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    ExtractActionService.unsetDatasourceExtractCreationPending_aroundBody16((ExtractActionService) state[0], (ExtractActionService) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    return null;
  }
}
