/*
 * On run(), calls setWorkbookId_aroundBody58 with two ints from state and returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure59
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure59(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // The target is run's args[0]; state slots 1 and 2 are unboxed to int in that order and slot 3
    // is the join point, so swapping the slots swaps the arguments.
    Object[] state = this.state;ExtractOperationService target = (ExtractOperationService)args[0];ExtractOperationService.setWorkbookId_aroundBody58(target, Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);return null;
  }
}
