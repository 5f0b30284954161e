/*
 * Runs deleteInactiveExtractOperations_aroundBody42 when run() is called and returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure43
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure43(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // The target is cast from slot 0 of run's argument array; the int is unboxed from state slot 1
    // and the join point is read from slot 2.
    Object[] state = this.state;ExtractOperationService.deleteInactiveExtractOperations_aroundBody42((ExtractOperationService)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);return null;
  }
}
