/*
 * Calls setOperationStatus_aroundBody30, which takes a String after the status, when run() is
 * invoked, then returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure31
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure31(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The target is read from slot 0 of run's argument array, the int, status and String from
    // state slots 1 to 3, and the join point from slot 4.
    ExtractOperationService target = (ExtractOperationService)args[0];ExtractOperationService.setOperationStatus_aroundBody30(target, Conversions.intValue(state[1]), (IExtractOperation.Status)state[2], (String)state[3], (JoinPoint)state[4]);return null;
  }
}
