/*
 * Lets around advice resume a fetchPermissionTemplates call and returns its result; the service
 * comes from os, and user, template type, unboxed int and container type from captured state.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure33 extends AroundClosure {
   public AuthorizationService$AjcClosure33(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      return AuthorizationService.fetchPermissionTemplates_aroundBody32((AuthorizationService)os[0], (IAuthenticatedUser)state[1], (IPermissionTemplate.TemplateType)state[2], Conversions.intValue(state[3]), (ContainerType)state[4]);
   }
}
