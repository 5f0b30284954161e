/*
 * Lets around advice resume an addOrUpdatePermissionsForContent call, replaying the argument array
 * held since construction against the static body method and returning null.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure13 extends AroundClosure {
   public AuthorizationService$AjcClosure13(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // Every argument, service included, is read from captured state; the int at index 3 is
      // unboxed via Conversions and the set passes through as a raw Set.
      AuthorizationService.addOrUpdatePermissionsForContent_aroundBody12((AuthorizationService)state[0], (IAuthenticatedUser)state[1], (AuthorizableType)state[2], Conversions.intValue(state[3]), (Set)state[4], (JoinPoint)state[5]);
      return null;
   }
}
