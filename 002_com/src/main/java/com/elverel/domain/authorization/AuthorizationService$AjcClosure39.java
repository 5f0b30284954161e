/*
 * Lets around advice resume a copyValidPermissionsFromContainer call and returns null once the
 * static body finishes.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure39 extends AroundClosure {
   public AuthorizationService$AjcClosure39(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // State pairs each type with an int: type and int at indices 2 and 3, then another type and
      // int at 4 and 5; the service comes from os.
      AuthorizationService.copyValidPermissionsFromContainer_aroundBody38((AuthorizationService)os[0], (IAuthenticatedUser)state[1], (AuthorizableType)state[2], Conversions.intValue(state[3]), (AuthorizableType)state[4], Conversions.intValue(state[5]));
      return null;
   }
}
