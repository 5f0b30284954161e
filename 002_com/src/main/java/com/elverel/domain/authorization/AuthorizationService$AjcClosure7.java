/*
 * Lets around advice resume a getAuthorizable call and returns its result.
 */
package com.elverel.domain.authorization;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure7 extends AroundClosure {
   public AuthorizationService$AjcClosure7(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // Both ints, at state indices 1 and 3, are unboxed through Conversions; the service comes
      // from os.
      return AuthorizationService.getAuthorizable_aroundBody6((AuthorizationService)os[0], Conversions.intValue(state[1]), (AuthorizableType)state[2], Conversions.intValue(state[3]));
   }
}
