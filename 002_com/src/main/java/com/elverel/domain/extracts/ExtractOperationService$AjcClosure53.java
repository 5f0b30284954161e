/*
 * Defers dissociateExtractsWithResource_aroundBody52, which takes an ExtractStorageService, a
 * ResourceHolderType and an int; run() makes the call from its held state and returns null.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.storage.ExtractStorageService;
import com.elverel.resource.usage.ResourceHolderType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure53
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure53(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // Slot 0 is the target and slot 1 the ExtractStorageService passed as an argument; slot 2 is
    // the ResourceHolderType, slot 3 is unboxed to int and slot 4 is the join point.
    ExtractOperationService target = (ExtractOperationService)state[0];ExtractOperationService.dissociateExtractsWithResource_aroundBody52(target, (ExtractStorageService)state[1], (ResourceHolderType)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);return null;
  }
}
