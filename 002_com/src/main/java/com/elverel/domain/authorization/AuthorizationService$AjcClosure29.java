/*
 * Lets around advice resume a filterUsersWithCapabilityOnResource call, passing back whatever the
 * static body returns.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure29 extends AroundClosure {
   public AuthorizationService$AjcClosure29(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // All seven arguments come from captured state in the order service, user, collection, type,
      // unboxed int, Cap and join point; the collection is cast raw, so its element type is
      // unchecked here.
      return AuthorizationService.filterUsersWithCapabilityOnResource_aroundBody28((AuthorizationService)state[0], (IAuthenticatedUser)state[1], (Collection)state[2], (AuthorizableType)state[3], Conversions.intValue(state[4]), (Cap)state[5], (JoinPoint)state[6]);
   }
}
