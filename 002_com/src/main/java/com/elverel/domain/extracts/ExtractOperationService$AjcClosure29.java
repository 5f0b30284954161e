/*
 * AroundClosure that performs setOperationStatus_aroundBody28 from its held state and returns
 * null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure29
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure29(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // State slot 0 is cast to ExtractOperationService as the target, slot 1 is unboxed to int,
    // slot 2 is the status and slot 3 is the join point.
    Object[] state = this.state;ExtractOperationService.setOperationStatus_aroundBody28((ExtractOperationService)state[0], Conversions.intValue(state[1]), (IExtractOperation.Status)state[2], (JoinPoint)state[3]);return null;
  }
}
