/*
 * AspectJ around closure that proceeds into setEncryptDatasourceExtracts_aroundBody34 and passes
 * its result back to the advice.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractEncryptionApiService$AjcClosure35 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure35(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // The service comes from arguments[0], so proceed can replace it; Conversions unboxes state[2]
    // to int and state[3] to boolean.
    Object result = ExtractEncryptionApiService.setEncryptDatasourceExtracts_aroundBody34((ExtractEncryptionApiService)arguments[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
    return result;
  }
}
