/*
 * AspectJ around closure that proceeds into setEncryptWorkbookExtracts_aroundBody30 and hands its
 * return value back to the advice.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractEncryptionApiService$AjcClosure31 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure31(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // The target comes from arguments[0]; state[2] and state[3] are unboxed to int and boolean by
    // Conversions, and the body's result is returned unchanged.
    Object result = ExtractEncryptionApiService.setEncryptWorkbookExtracts_aroundBody30((ExtractEncryptionApiService)arguments[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
    return result;
  }
}
