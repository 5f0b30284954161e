/*
 * Runs findById_aroundBody22 from its held state and returns that method's result unchanged from
 * run().
 */
package com.elverel.domain.extracts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure23
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure23(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // All three inputs come from state: slot 0 target, slot 1 unboxed to int, slot 2 join point;
    // the args array passed to run is unused.
    Object[] state = this.state;ExtractOperationService target = (ExtractOperationService)state[0];return ExtractOperationService.findById_aroundBody22(target, Conversions.intValue(state[1]), (JoinPoint)state[2]);
  }
}
