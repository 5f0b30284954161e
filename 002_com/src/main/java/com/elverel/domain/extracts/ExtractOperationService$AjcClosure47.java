/*
 * Calls deleteOperation_aroundBody46 on run(), passing a second ExtractOperationService and an
 * ExtractOperationEntity from state, and returns null.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.entity.ExtractOperationEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractOperationService$AjcClosure47
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure47(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // State slot 0 is the target and slot 1 another ExtractOperationService argument; slot 2 holds
    // the entity and slot 3 the join point, so no int conversion is needed.
    Object[] state = this.state;ExtractOperationService target = (ExtractOperationService)state[0];ExtractOperationService.deleteOperation_aroundBody46(target, (ExtractOperationService)state[1], (ExtractOperationEntity)state[2], (JoinPoint)state[3]);return null;
  }
}
