/*
 * Lets around advice resume a getIdsByLuids call, returning the static body's result as is.
 */
package com.elverel.domain.authorization;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure27 extends AroundClosure {
   public AuthorizationService$AjcClosure27(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // Here the type precedes the int, the reverse of getExistingResourceIds; the service is read
      // from os, the rest from captured state.
      return AuthorizationService.getIdsByLuids_aroundBody26((AuthorizationService)os[0], (AuthorizableType)state[1], Conversions.intValue(state[2]), (List)state[3]);
   }
}
