/*
 * Second closure for the extract-id setter, bound to body 72 rather than body 70. `run` takes the
 * receiver, two unboxed ints and the join point from state.
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure73 extends AroundClosure
{
  public ExtractOperationService$AjcClosure73(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    ExtractOperationService.setExtractId_aroundBody72((ExtractOperationService)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
    return null;
  }
}
