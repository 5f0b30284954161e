/*
 * AspectJ around closure that proceeds into setEncryptWorkbookExtracts_aroundBody32 and returns
 * whatever that body returns.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractEncryptionApiService$AjcClosure33 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure33(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // All values come from state, target included; state[2] is unboxed to an int and state[3] to a
    // boolean before the call.
    Object result = ExtractEncryptionApiService.setEncryptWorkbookExtracts_aroundBody32((ExtractEncryptionApiService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
    return result;
  }
}
