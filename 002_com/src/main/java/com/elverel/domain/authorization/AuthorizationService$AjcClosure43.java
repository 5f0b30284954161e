/*
 * Lets around advice resume a notifyOwnerChangedForResources call, replaying captured state and
 * returning null.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AuthorizationService$AjcClosure43 extends AroundClosure {
   public AuthorizationService$AjcClosure43(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // No int is unboxed here; the list at index 3 is passed raw, so its element type is not
      // checked at this point.
      AuthorizationService.notifyOwnerChangedForResources_aroundBody42((AuthorizationService)state[0], (IAuthenticatedUser)state[1], (AuthorizableType)state[2], (List)state[3], (JoinPoint)state[4]);
      return null;
   }
}
