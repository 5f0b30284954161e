/*
 * Lets around advice resume a getSupportedContainerPermissions call, returning the static body's
 * result.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure35 extends AroundClosure {
   public AuthorizationService$AjcClosure35(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // Two AuthorizableType values sit at indices 2 and 4 around the unboxed int; their order
      // must match the body's signature, which the casts alone cannot catch.
      return AuthorizationService.getSupportedContainerPermissions_aroundBody34((AuthorizationService)os[0], (IAuthenticatedUser)state[1], (AuthorizableType)state[2], Conversions.intValue(state[3]), (AuthorizableType)state[4]);
   }
}
