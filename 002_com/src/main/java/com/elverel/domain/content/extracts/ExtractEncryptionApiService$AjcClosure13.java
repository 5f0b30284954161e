/*
 * AspectJ around closure that proceeds into performExtractEncryptionActionOnFlow_aroundBody12 with
 * the service from the proceed arguments and the rest from saved state.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractEncryptionApiService$AjcClosure13 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure13(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // Conversions.intValue unboxes the Integer held in state[1], and run returns null because the
    // body returns nothing.
    ExtractEncryptionApiService.performExtractEncryptionActionOnFlow_aroundBody12((ExtractEncryptionApiService)arguments[0], Conversions.intValue(state[1]), (ContentAction)state[2], (IAuthenticatedUser)state[3], (JoinPoint)state[4]);
    return null;
  }
}
