/*
 * AspectJ around closure that proceeds into decryptSiteExtracts_aroundBody48 using only values
 * from its saved state array.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractEncryptionApiService$AjcClosure49 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure49(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // state[0] gives the target and arguments is not read; null is returned because the body
    // returns nothing.
    ExtractEncryptionApiService.decryptSiteExtracts_aroundBody48((ExtractEncryptionApiService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
    return null;
  }
}
