/*
 * AspectJ around closure that proceeds into reencryptSiteExtracts_aroundBody40 using only its
 * saved state, target included.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractEncryptionApiService$AjcClosure41 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure41(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments)
  {
    Object[] state = this.state;
    // state holds four entries in order: service, user, String and join point; null is returned
    // because the body returns nothing.
    ExtractEncryptionApiService.reencryptSiteExtracts_aroundBody40((ExtractEncryptionApiService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
    return null;
  }
}
