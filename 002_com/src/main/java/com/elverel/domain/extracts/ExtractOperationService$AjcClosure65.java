/*
 * AroundClosure that runs cleanGarbage_aroundBody64 entirely from its held state, returning null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure65
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure65(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // State slot 0 is the target, slots 1 and 2 are unboxed to int and passed in order, and slot 3
    // is the join point.
    Object[] state = this.state;ExtractOperationService.cleanGarbage_aroundBody64((ExtractOperationService)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);return null;
  }
}
