/*
 * Lets around advice resume an addPermissionsForContent call by replaying captured state through
 * the static body method, returning null as the body yields no value.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure11 extends AroundClosure {
   public AuthorizationService$AjcClosure11(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // The service comes from run's own argument array os, while user, type, unboxed int, set and
      // join point come from the state captured at construction.
      AuthorizationService.addPermissionsForContent_aroundBody10((AuthorizationService)os[0], (IAuthenticatedUser)state[1], (AuthorizableType)state[2], Conversions.intValue(state[3]), (Set)state[4], (JoinPoint)state[5]);
      return null;
   }
}
