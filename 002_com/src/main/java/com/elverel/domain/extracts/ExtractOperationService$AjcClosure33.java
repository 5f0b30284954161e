/*
 * AroundClosure that performs setOperationStatus_aroundBody32 with an int, a status and a String
 * held in state, returning null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure33
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure33(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // Every input, target included, comes from state slots 0 to 4, so the call uses the values
    // fixed when the closure was built.
    Object[] state = this.state;ExtractOperationService.setOperationStatus_aroundBody32((ExtractOperationService)state[0], Conversions.intValue(state[1]), (IExtractOperation.Status)state[2], (String)state[3], (JoinPoint)state[4]);return null;
  }
}
