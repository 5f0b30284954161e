/*
 * Resumes an intercepted operation update for around advice. `run` takes the user, an unboxed int,
 * the status, the storage item set, a string, the operation data and the join point from the state
 * array, calls the body and returns null.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure9 extends AroundClosure
{
  public ExtractOperationService$AjcClosure9(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    ExtractOperationService.updateOperation_aroundBody8((ExtractOperationService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (IExtractOperation.Status)state[3], (ExtractStorageItemSet)state[4], (String)state[5], (OperationData)state[6], (JoinPoint)state[7]);
    return null;
  }
}
