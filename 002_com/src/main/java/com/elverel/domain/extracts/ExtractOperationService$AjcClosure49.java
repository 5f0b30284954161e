/*
 * Invokes deleteById_aroundBody48 when run() is called and returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure49
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure49(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // The target is cast from slot 0 of run's argument array, while the int comes unboxed from
    // state slot 1 and the join point from slot 2.
    Object[] state = this.state;ExtractOperationService.deleteById_aroundBody48((ExtractOperationService)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);return null;
  }
}
