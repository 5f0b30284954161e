/*
 * Lets around advice resume a deletePermissionsForContent call: the constructor keeps the argument
 * array as closure state, and run later replays it against the static body method.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure1 extends AroundClosure {
   public AuthorizationService$AjcClosure1(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // State order is service, user, type, an int unboxed through Conversions, then join point;
      // null is returned because the body yields nothing.
      AuthorizationService.deletePermissionsForContent_aroundBody0((AuthorizationService)state[0], (IAuthenticatedUser)state[1], (AuthorizableType)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}
