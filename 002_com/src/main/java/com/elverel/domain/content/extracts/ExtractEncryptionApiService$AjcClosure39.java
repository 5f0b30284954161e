/*
 * AspectJ around closure that proceeds into reencryptSiteExtracts_aroundBody38 with the user, a
 * String and the join point from state.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractEncryptionApiService$AjcClosure39 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure39(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // The service comes from arguments[0] while state[0] is not read; null is returned because the
    // body returns nothing.
    ExtractEncryptionApiService.reencryptSiteExtracts_aroundBody38((ExtractEncryptionApiService)arguments[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
    return null;
  }
}
