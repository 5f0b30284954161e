/*
 * Lets around advice resume a getExistingResourceIds call and returns the body method's result
 * unchanged; no join point is passed to this body.
 */
package com.elverel.domain.authorization;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure25 extends AroundClosure {
   public AuthorizationService$AjcClosure25(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // The service comes from run's os array; the unboxed int, type and list come from captured
      // state indices 1 to 3.
      return AuthorizationService.getExistingResourceIds_aroundBody24((AuthorizationService)os[0], Conversions.intValue(state[1]), (AuthorizableType)state[2], (List)state[3]);
   }
}
