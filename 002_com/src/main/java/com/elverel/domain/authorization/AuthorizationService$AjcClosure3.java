/*
 * Lets around advice resume a findByIds call and returns its result; the service is read from
 * run's os array and the type and collection from captured state.
 */
package com.elverel.domain.authorization;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class AuthorizationService$AjcClosure3 extends AroundClosure {
   public AuthorizationService$AjcClosure3(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      return AuthorizationService.findByIds_aroundBody2((AuthorizationService)os[0], (AuthorizableType)state[1], (Collection)state[2]);
   }
}
