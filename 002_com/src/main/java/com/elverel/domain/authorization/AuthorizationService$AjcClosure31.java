/*
 * Lets around advice resume a filterResourceIdsByCapsForUser call and returns the static body's
 * result.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AuthorizationService$AjcClosure31 extends AroundClosure {
   public AuthorizationService$AjcClosure31(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // Index 2 is cast to Integer rather than unboxed, so it stays boxed and a null there can
      // reach the body.
      return AuthorizationService.filterResourceIdsByCapsForUser_aroundBody30((AuthorizationService)state[0], (IAuthenticatedUser)state[1], (Integer)state[2], (AuthorizableType)state[3], (Collection)state[4], (List)state[5], (JoinPoint)state[6]);
   }
}
