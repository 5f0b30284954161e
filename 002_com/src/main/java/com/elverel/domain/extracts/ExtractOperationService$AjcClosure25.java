/*
 * Returns the result of findById_aroundBody24, which takes two ExtractOperationService values as
 * well as an int and the join point.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure25
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure25(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // State slot 0 is the target and slot 1 a second ExtractOperationService passed as an
    // argument; slot 2 is unboxed to int and slot 3 is the join point.
    Object[] state = this.state;ExtractOperationService target = (ExtractOperationService)state[0];return ExtractOperationService.findById_aroundBody24(target, (ExtractOperationService)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
  }
}
