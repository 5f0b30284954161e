/*
 * AspectJ around closure that proceeds into setEncryptDatasourceExtracts_aroundBody36 and returns
 * the body's result.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractEncryptionApiService$AjcClosure37 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure37(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // The target is state[0] and arguments is not read; state[2] and state[3] must hold a boxed
    // int and a boxed boolean for Conversions to unwrap.
    Object result = ExtractEncryptionApiService.setEncryptDatasourceExtracts_aroundBody36((ExtractEncryptionApiService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
    return result;
  }
}
