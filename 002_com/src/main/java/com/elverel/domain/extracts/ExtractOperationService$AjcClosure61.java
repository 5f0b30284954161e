/*
 * AroundClosure that performs setWorkbookId_aroundBody60 from its held state, returning null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure61
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure61(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The target is at state slot 0, slots 1 and 2 are unboxed to int and passed in that order,
    // and slot 3 is the join point; run's args array is not read.
    ExtractOperationService target = (ExtractOperationService)state[0];ExtractOperationService.setWorkbookId_aroundBody60(target, Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);return null;
  }
}
