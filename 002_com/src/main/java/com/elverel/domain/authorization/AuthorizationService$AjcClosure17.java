/*
 * Lets around advice resume an addPermissionTemplates call: run rebuilds its seven arguments from
 * captured state and forwards them to the static body, returning null.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure17 extends AroundClosure {
   public AuthorizationService$AjcClosure17(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // Here the int sits at index 2, ahead of the container type, set and template type, so the
      // index order differs from the content-permission closures.
      AuthorizationService.addPermissionTemplates_aroundBody16((AuthorizationService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (ContainerType)state[3], (Set)state[4], (IPermissionTemplate.TemplateType)state[5], (JoinPoint)state[6]);
      return null;
   }
}
