/*
 * Performs deleteById_aroundBody50 from its held state when run() is called and returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure51
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure51(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // State slot 0 is the target, slot 1 is unboxed to int and slot 2 is the join point; run's
    // args array is unused.
    Object[] state = this.state;ExtractOperationService.deleteById_aroundBody50((ExtractOperationService)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);return null;
  }
}
