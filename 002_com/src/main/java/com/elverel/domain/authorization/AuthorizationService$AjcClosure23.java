/*
 * Lets around advice resume a deletePermissionForContent call and hands back its boolean result,
 * boxed via Conversions because run must return an Object.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure23 extends AroundClosure {
   public AuthorizationService$AjcClosure23(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // All arguments, service included, come from captured state; index 4 holds the
      // ExplicitPermission and index 3 an int unboxed before the call.
      return Conversions.booleanObject(AuthorizationService.deletePermissionForContent_aroundBody22((AuthorizationService)state[0], (IAuthenticatedUser)state[1], (AuthorizableType)state[2], Conversions.intValue(state[3]), (ExplicitPermission)state[4], (JoinPoint)state[5]));
   }
}
