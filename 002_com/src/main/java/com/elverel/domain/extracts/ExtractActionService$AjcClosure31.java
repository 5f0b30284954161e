/*
 * When advice proceeds, this AroundClosure calls
 * ExtractActionService.unsetDatasourceExtractCreationPending_aroundBody30.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractActionService$AjcClosure31 extends AroundClosure {

  public ExtractActionService$AjcClosure31(Object[] state) {
    super(state);
  }

  /**
   * The service comes from args[0], the arguments passed to proceed. The int argument is unboxed
   * from state[1], and the JoinPoint comes from state[2]. The method returns null.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    ExtractActionService.unsetDatasourceExtractCreationPending_aroundBody30((ExtractActionService) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
    return null;
  }
}
