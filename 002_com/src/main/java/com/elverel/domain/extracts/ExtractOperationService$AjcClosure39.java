/*
 * Calls cleanup_aroundBody38, which takes an extra String after the status, when run() is invoked,
 * then returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure39
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure39(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // The target is args[0] from the run call; the int, status, String and join point are read
    // from state slots 1 to 4.
    Object[] state = this.state;ExtractOperationService target = (ExtractOperationService)args[0];ExtractOperationService.cleanup_aroundBody38(target, Conversions.intValue(state[1]), (IExtractOperation.Status)state[2], (String)state[3], (JoinPoint)state[4]);return null;
  }
}
