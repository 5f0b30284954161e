/*
 * Keeps the arguments of an intercepted extract dissociation call and passes them to the method
 * body in slot order when around advice proceeds. `run` returns null because the body has no
 * result.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.storage.ExtractStorageService;
import com.elverel.resource.usage.ResourceHolderType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure69 extends AroundClosure
{
  public ExtractOperationService$AjcClosure69(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    ExtractOperationService.dissociateExtractsWithResource_aroundBody68((ExtractOperationService)state[0], (ExtractStorageService)state[1], (ResourceHolderType)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
