/*
 * AspectJ around closure that proceeds into performExtractEncryptionActionOnWorkbook_aroundBody6,
 * with the service from the proceed arguments and the rest from state.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractEncryptionApiService$AjcClosure7 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure7(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // Reading arguments[0] lets advice swap the target; state[1] is a boxed int that
    // Conversions.intValue unwraps, and null is returned.
    ExtractEncryptionApiService.performExtractEncryptionActionOnWorkbook_aroundBody6((ExtractEncryptionApiService)arguments[0], Conversions.intValue(state[1]), (ContentAction)state[2], (IAuthenticatedUser)state[3], (JoinPoint)state[4]);
    return null;
  }
}
