/*
 * AroundClosure that performs updateOperation_aroundBody10 using arguments held in its state
 * array, returning null because the call yields no value.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure11
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure11(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // Every argument, target included, comes from state slots 0 to 7, and slot 2 is unboxed to int
    // by Conversions.intValue before the call.
    Object[] state = this.state;ExtractOperationService target = (ExtractOperationService)state[0];ExtractOperationService.updateOperation_aroundBody10(target, (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (IExtractOperation.Status)state[3], (ExtractStorageItemSet)state[4], (String)state[5], (OperationData)state[6], (JoinPoint)state[7]);return null;
  }
}
