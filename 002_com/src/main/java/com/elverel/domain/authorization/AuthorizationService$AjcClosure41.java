/*
 * Lets around advice resume a requestAccessForContent call and returns null after the static body
 * runs.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizationService$AjcClosure41 extends AroundClosure {
   public AuthorizationService$AjcClosure41(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      // All arguments come from captured state: service, user, unboxed int, ContentType and join
      // point, with the int ahead of the content type.
      AuthorizationService.requestAccessForContent_aroundBody40((AuthorizationService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (ContentType)state[3], (JoinPoint)state[4]);
      return null;
   }
}
