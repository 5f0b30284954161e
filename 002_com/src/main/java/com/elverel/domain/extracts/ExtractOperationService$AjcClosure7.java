/*
 * Replays an intercepted job-id update. The state array holds the receiver, two ints boxed as
 * objects, a UUID and the join point, and `run` unpacks them in that order before calling the
 * body.
 */
package com.elverel.domain.extracts;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure7 extends AroundClosure
{
  public ExtractOperationService$AjcClosure7(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[])this.state;
    ExtractOperationService.updateWithJobId_aroundBody6((ExtractOperationService)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (UUID)state[3], (JoinPoint)state[4]);return null;
  }
}
