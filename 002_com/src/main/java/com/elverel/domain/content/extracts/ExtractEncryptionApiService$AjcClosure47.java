/*
 * AspectJ around closure that proceeds into decryptSiteExtracts_aroundBody46 with the user, a
 * String and the join point from state.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractEncryptionApiService$AjcClosure47 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure47(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // The target comes from arguments[0] while state[0] is skipped; the String cast throws if
    // state[2] holds another type, and null is returned.
    ExtractEncryptionApiService.decryptSiteExtracts_aroundBody46((ExtractEncryptionApiService)arguments[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
    return null;
  }
}
