/*
 * Performs updateOperationData_aroundBody18 when run() is called, using only values in its state,
 * and returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure19
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure19(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // State layout: slot 0 target, slot 1 an int unboxed through Conversions.intValue, slot 2 the
    // OperationData, slot 3 the join point.
    Object[] state = this.state;ExtractOperationService.updateOperationData_aroundBody18((ExtractOperationService)state[0], Conversions.intValue(state[1]), (OperationData)state[2], (JoinPoint)state[3]);return null;
  }
}
