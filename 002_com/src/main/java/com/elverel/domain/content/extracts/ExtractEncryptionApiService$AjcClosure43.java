/*
 * AspectJ around closure that proceeds into encryptSiteExtracts_aroundBody42 with the user, a
 * String and the join point from state.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractEncryptionApiService$AjcClosure43 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure43(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // arguments[0] supplies the target, so advice may pass a different service to proceed; null is
    // returned.
    ExtractEncryptionApiService.encryptSiteExtracts_aroundBody42((ExtractEncryptionApiService)arguments[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
    return null;
  }
}
