/*
 * AroundClosure that calls updateOperationData_aroundBody16 on run(), supplying an int, an
 * OperationData and the join point from its state.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure17
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure17(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // The target comes from slot 0 of run's argument array; state slot 0 is skipped, and slots 1
    // to 3 supply the call's other arguments.
    Object[] state = this.state;ExtractOperationService target = (ExtractOperationService)args[0];ExtractOperationService.updateOperationData_aroundBody16(target, Conversions.intValue(state[1]), (OperationData)state[2], (JoinPoint)state[3]);return null;
  }
}
