/*
 * AspectJ around closure that proceeds into
 * performExtractEncryptionActionOnDatasource_aroundBody26 using only its saved state array.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractEncryptionApiService$AjcClosure27 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure27(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // The target is state[0], so arguments to proceed are not read; state[1] is a boxed int
    // unwrapped by Conversions.intValue, followed by action, user and join point.
    ExtractEncryptionApiService.performExtractEncryptionActionOnDatasource_aroundBody26((ExtractEncryptionApiService)state[0], Conversions.intValue(state[1]), (ContentAction)state[2], (IAuthenticatedUser)state[3], (JoinPoint)state[4]);
    return null;
  }
}
