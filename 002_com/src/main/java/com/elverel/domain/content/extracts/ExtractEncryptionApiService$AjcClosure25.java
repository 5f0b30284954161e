/*
 * AspectJ around closure that proceeds into
 * performExtractEncryptionActionOnDatasource_aroundBody24, taking the service from the proceed
 * arguments and the rest from state.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractEncryptionApiService$AjcClosure25 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure25(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // Reading arguments[0] lets advice substitute the target; state[1] is a boxed int unwrapped by
    // Conversions.intValue, and null is returned because the body returns nothing.
    ExtractEncryptionApiService.performExtractEncryptionActionOnDatasource_aroundBody24((ExtractEncryptionApiService)arguments[0], Conversions.intValue(state[1]), (ContentAction)state[2], (IAuthenticatedUser)state[3], (JoinPoint)state[4]);
    return null;
  }
}
