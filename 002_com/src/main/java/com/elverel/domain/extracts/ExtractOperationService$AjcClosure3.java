/*
 * Defers create_aroundBody2 in an AroundClosure; run() calls it with the held values and wraps the
 * int it returns in an Integer.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure3
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure3(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // Nine state slots feed the call, target first and join point last, and the args array given
    // to run is not read; slot 3 stays a boxed Integer, so a null there passes through without
    // unboxing.
    Object[] state = this.state;ExtractOperationService target = (ExtractOperationService)state[0];return 

      Conversions.intObject(ExtractOperationService.create_aroundBody2(target, (String)state[1], (IAuthenticatedUser)state[2], (Integer)state[3], (String)state[4], (OperationData)state[5], (EncryptedAttribute)state[6], (ExtractStorageItemSet)state[7], (JoinPoint)state[8]));
  }
}
