/*
 * AspectJ around closure that proceeds into performExtractEncryptionActionOnWorkbook_aroundBody8
 * using only its saved state, target included.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractEncryptionApiService$AjcClosure9 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure9(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // arguments is not read; state[0] is the service, state[1] a boxed int for
    // Conversions.intValue, then the action, user and join point.
    ExtractEncryptionApiService.performExtractEncryptionActionOnWorkbook_aroundBody8((ExtractEncryptionApiService)state[0], Conversions.intValue(state[1]), (ContentAction)state[2], (IAuthenticatedUser)state[3], (JoinPoint)state[4]);
    return null;
  }
}
