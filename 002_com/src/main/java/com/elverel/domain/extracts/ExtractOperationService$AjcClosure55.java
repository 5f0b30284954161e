/*
 * Calls deleteOperation_aroundBody54 with an ExtractOperationEntity when run() is invoked,
 * returning null.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.entity.ExtractOperationEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractOperationService$AjcClosure55
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure55(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // The target is cast from slot 0 of run's argument array; the entity and join point come from
    // state slots 1 and 2.
    Object[] state = this.state;ExtractOperationService.deleteOperation_aroundBody54((ExtractOperationService)args[0], (ExtractOperationEntity)state[1], (JoinPoint)state[2]);return null;
  }
}
