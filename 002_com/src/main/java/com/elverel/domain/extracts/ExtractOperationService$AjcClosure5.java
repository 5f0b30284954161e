/*
 * AroundClosure that calls updateWithJobId_aroundBody4 with two ints and a java.util.UUID from its
 * state, returning null.
 */
package com.elverel.domain.extracts;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure5
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure5(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The target is read from slot 0 of run's argument array; state slots 1 and 2 are each unboxed
    // to int, slot 3 is cast to UUID and slot 4 is the join point.
    ExtractOperationService target = (ExtractOperationService)args[0];ExtractOperationService.updateWithJobId_aroundBody4(target, Conversions.intValue(state[1]), Conversions.intValue(state[2]), (UUID)state[3], (JoinPoint)state[4]);return null;
  }
}
