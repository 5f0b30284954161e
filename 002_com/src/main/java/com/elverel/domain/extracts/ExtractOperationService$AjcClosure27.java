/*
 * Calls setOperationStatus_aroundBody26 when run() is invoked, with an int and an
 * IExtractOperation.Status from state, and returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure27
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure27(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // The target is args[0] of the run call; state slot 0 is not read, and slots 1 to 3 hold the
    // int, the status and the join point.
    Object[] state = this.state;ExtractOperationService target = (ExtractOperationService)args[0];ExtractOperationService.setOperationStatus_aroundBody26(target, Conversions.intValue(state[1]), (IExtractOperation.Status)state[2], (JoinPoint)state[3]);return null;
  }
}
