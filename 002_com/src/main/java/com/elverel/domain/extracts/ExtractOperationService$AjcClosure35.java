/*
 * On run(), calls cleanup_aroundBody34 with an int and an IExtractOperation.Status from state and
 * returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure35
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure35(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // The target comes from run's argument array; state slot 0 is left unread, and slots 1 to 3
    // supply the int, the status and the join point.
    Object[] state = this.state;ExtractOperationService target = (ExtractOperationService)args[0];ExtractOperationService.cleanup_aroundBody34(target, Conversions.intValue(state[1]), (IExtractOperation.Status)state[2], (JoinPoint)state[3]);return null;
  }
}
