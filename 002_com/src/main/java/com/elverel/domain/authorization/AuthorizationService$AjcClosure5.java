/*
 * Lets around advice resume a fetchPermissionsForContents call and returns its result; the service
 * is read from os, and user, type and collection from captured state.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class AuthorizationService$AjcClosure5 extends AroundClosure {
   public AuthorizationService$AjcClosure5(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      return AuthorizationService.fetchPermissionsForContents_aroundBody4((AuthorizationService)os[0], (IAuthenticatedUser)state[1], (AuthorizableType)state[2], (Collection)state[3]);
   }
}
