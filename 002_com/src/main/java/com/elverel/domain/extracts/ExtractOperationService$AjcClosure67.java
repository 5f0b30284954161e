/*
 * Holds the arguments of an intercepted extract-to-resource association call so around advice can
 * go on with it. `run` casts each state slot back to its parameter type, calls the method body,
 * and returns null because the body gives no result.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.ExtractStorageService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.resource.usage.ResourceHolderType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure67 extends AroundClosure
{
  public ExtractOperationService$AjcClosure67(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    // Slots 4 and 6 hold boxed values that Conversions turns back into int and boolean before the
    // call.
    ExtractOperationService.associateExtractsWithResource_aroundBody66((ExtractOperationService)state[0], (ExtractStorageService)state[1], (IAuthenticatedUser)state[2], (ResourceHolderType)state[3], Conversions.intValue(state[4]), (ExtractStorageItemSet)state[5], Conversions.booleanValue(state[6]), (JoinPoint)state[7]);
    return null;
  }
}
