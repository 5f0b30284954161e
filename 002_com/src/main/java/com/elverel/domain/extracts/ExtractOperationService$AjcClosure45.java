/*
 * AroundClosure for deleteInactiveExtractOperations_aroundBody44 that is fed only by its held
 * state; run() returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure45
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure45(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // State slot 0 is the target, slot 1 is unboxed to int through Conversions.intValue, and slot
    // 2 is the join point.
    Object[] state = this.state;ExtractOperationService.deleteInactiveExtractOperations_aroundBody44((ExtractOperationService)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);return null;
  }
}
