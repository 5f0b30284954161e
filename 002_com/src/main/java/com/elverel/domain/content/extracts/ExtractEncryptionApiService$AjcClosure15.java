/*
 * AspectJ around closure that proceeds into performExtractEncryptionActionOnFlow_aroundBody14,
 * reading the service and all other values from saved state.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractEncryptionApiService$AjcClosure15 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure15(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // state[0] supplies the target, so arguments is not consulted; state[1] holds a boxed int that
    // Conversions.intValue unwraps.
    ExtractEncryptionApiService.performExtractEncryptionActionOnFlow_aroundBody14((ExtractEncryptionApiService)state[0], Conversions.intValue(state[1]), (ContentAction)state[2], (IAuthenticatedUser)state[3], (JoinPoint)state[4]);
    return null;
  }
}
