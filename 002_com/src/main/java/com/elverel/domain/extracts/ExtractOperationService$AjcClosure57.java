/*
 * AroundClosure that performs deleteOperation_aroundBody56 using only its held state; run()
 * returns null.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.entity.ExtractOperationEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractOperationService$AjcClosure57
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure57(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // State slot 0 is the target, slot 1 the ExtractOperationEntity and slot 2 the join point; no
    // values are unboxed here.
    Object[] state = this.state;ExtractOperationService.deleteOperation_aroundBody56((ExtractOperationService)state[0], (ExtractOperationEntity)state[1], (JoinPoint)state[2]);return null;
  }
}
