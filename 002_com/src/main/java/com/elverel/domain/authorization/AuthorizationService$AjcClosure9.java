/*
 * Lets around advice resume an addPermissionsForContent call through body method 8, returning null
 * since the body yields nothing.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure9 extends AroundClosure {
   public AuthorizationService$AjcClosure9(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // Unlike the closure for body method 10, this one reads the service from captured state
      // index 0 rather than from os.
      AuthorizationService.addPermissionsForContent_aroundBody8((AuthorizationService)state[0], (IAuthenticatedUser)state[1], (AuthorizableType)state[2], Conversions.intValue(state[3]), (Set)state[4], (JoinPoint)state[5]);
      return null;
   }
}
