/*
 * Lets around advice resume a setDefaultPermissions call and returns null, since the body yields
 * nothing.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure37 extends AroundClosure {
   public AuthorizationService$AjcClosure37(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // The service comes from os; captured state holds user, an int, the type and a second int,
      // both ints unboxed through Conversions.
      AuthorizationService.setDefaultPermissions_aroundBody36((AuthorizationService)os[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (AuthorizableType)state[3], Conversions.intValue(state[4]));
      return null;
   }
}
