/*
 * Lets around advice resume an addPermissionTemplates call routed to body method 18; run forwards
 * the captured arguments and returns null because the body returns nothing.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure19 extends AroundClosure {
   public AuthorizationService$AjcClosure19(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // The service instance is read from run's os array rather than from state, while user,
      // unboxed int, container type, set and template type come from state.
      AuthorizationService.addPermissionTemplates_aroundBody18((AuthorizationService)os[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (ContainerType)state[3], (Set)state[4], (IPermissionTemplate.TemplateType)state[5], (JoinPoint)state[6]);
      return null;
   }
}
