/*
 * AspectJ around closure that proceeds into encryptSiteExtracts_aroundBody44, reading the service,
 * user, String and join point from state.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractEncryptionApiService$AjcClosure45 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure45(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // arguments is not consulted, so the captured target in state[0] is used; null is returned
    // because the body returns nothing.
    ExtractEncryptionApiService.encryptSiteExtracts_aroundBody44((ExtractEncryptionApiService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
    return null;
  }
}
