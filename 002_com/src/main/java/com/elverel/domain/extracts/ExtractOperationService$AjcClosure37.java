/*
 * AroundClosure that performs cleanup_aroundBody36 entirely from its held state; run() returns
 * null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure37
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure37(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // Slot 0 is the target, slot 1 an unboxed int, slot 2 the status and slot 3 the join point; a
    // slot holding the wrong type throws ClassCastException.
    Object[] state = this.state;ExtractOperationService.cleanup_aroundBody36((ExtractOperationService)state[0], Conversions.intValue(state[1]), (IExtractOperation.Status)state[2], (JoinPoint)state[3]);return null;
  }
}
