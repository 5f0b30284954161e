/*
 * Calls cleanGarbage_aroundBody62 with two ints when run() is invoked and returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure63
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure63(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // The target is cast from slot 0 of run's argument array, both ints are unboxed from state
    // slots 1 and 2, and slot 3 is the join point.
    Object[] state = this.state;ExtractOperationService.cleanGarbage_aroundBody62((ExtractOperationService)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);return null;
  }
}
