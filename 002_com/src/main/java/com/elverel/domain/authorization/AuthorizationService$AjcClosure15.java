/*
 * Lets around advice resume an addOrUpdatePermissionsForContent call routed to body method 14
 * rather than 12, replaying captured arguments and returning null.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure15 extends AroundClosure {
   public AuthorizationService$AjcClosure15(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // Unlike the other arguments, the service is taken from run's argument array os; indices 1
      // to 5 still come from captured state.
      AuthorizationService.addOrUpdatePermissionsForContent_aroundBody14((AuthorizationService)os[0], (IAuthenticatedUser)state[1], (AuthorizableType)state[2], Conversions.intValue(state[3]), (Set)state[4], (JoinPoint)state[5]);
      return null;
   }
}
