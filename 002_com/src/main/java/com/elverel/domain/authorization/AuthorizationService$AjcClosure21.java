/*
 * Lets around advice resume an addOrUpdatePermissionTemplate call by replaying the captured
 * argument array against the static body method and returning null.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure21 extends AroundClosure {
   public AuthorizationService$AjcClosure21(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // Argument order differs from addPermissionTemplates: the template type at index 4 precedes
      // the set at index 5, so swapping these casts would throw ClassCastException.
      AuthorizationService.addOrUpdatePermissionTemplate_aroundBody20((AuthorizationService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (ContainerType)state[3], (IPermissionTemplate.TemplateType)state[4], (Set)state[5], (JoinPoint)state[6]);
      return null;
   }
}
