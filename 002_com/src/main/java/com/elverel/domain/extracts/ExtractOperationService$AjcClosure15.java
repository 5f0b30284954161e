/*
 * Defers updateOperationDataId_aroundBody14 inside an AroundClosure; run() invokes it with the
 * held state and returns null.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure15
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure15(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // The target is state slot 0, and the array passed to run is not read, so the call uses only
    // the held values.
    Object[] state = this.state;ExtractOperationService.updateOperationDataId_aroundBody14((ExtractOperationService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);return null;
  }
}
