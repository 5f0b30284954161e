/*
 * Holds the arguments for updateOperationDataId_aroundBody12 and makes that call when run() is
 * invoked, returning null.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure13
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure13(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The target comes from slot 0 of the array passed to run, while the user, int value and
    // String come from state slots 1 to 3 and the join point from slot 4.
    ExtractOperationService target = (ExtractOperationService)args[0];ExtractOperationService.updateOperationDataId_aroundBody12(target, (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);return null;
  }
}
