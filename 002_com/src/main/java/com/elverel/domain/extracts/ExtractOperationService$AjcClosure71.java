/*
 * Lets around advice resume an intercepted extract-id setter. `run` unboxes slots 1 and 2 to int,
 * passes the join point from slot 3 and returns null.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure71 extends AroundClosure
{
  public ExtractOperationService$AjcClosure71(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    ExtractOperationService.setExtractId_aroundBody70((ExtractOperationService)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return null;
  }
}
