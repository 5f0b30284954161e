/*
 * AroundClosure whose run() returns whatever findById_aroundBody20 returns, passing the result
 * back as an Object without conversion.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure21
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure21(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // The target is taken from run's argument array, and the int argument and join point are read
    // from state slots 1 and 2.
    Object[] state = this.state;ExtractOperationService target = (ExtractOperationService)args[0];return ExtractOperationService.findById_aroundBody20(target, Conversions.intValue(state[1]), (JoinPoint)state[2]);
  }
}
