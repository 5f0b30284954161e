/*
 * Wraps a deferred call to create_aroundBody0 in an AspectJ AroundClosure; run() performs the call
 * and returns its int result boxed as an Integer.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractOperationService$AjcClosure1
  extends AroundClosure
{
  public ExtractOperationService$AjcClosure1(Object[] args)
  {
    // The array given here becomes the inherited state field that run() reads.
    super(args);
  }
  
  public Object run(Object[] args)
  {
    // The target is read from slot 0 of the array passed to run, while the eight other arguments
    // are cast from state slots 1 to 8; a slot of the wrong type throws ClassCastException.
    Object[] state = this.state;ExtractOperationService target = (ExtractOperationService)args[0];return 

      Conversions.intObject(ExtractOperationService.create_aroundBody0(target, (String)state[1], (IAuthenticatedUser)state[2], (Integer)state[3], (String)state[4], (OperationData)state[5], (EncryptedAttribute)state[6], (ExtractStorageItemSet)state[7], (JoinPoint)state[8]));
  }
}
