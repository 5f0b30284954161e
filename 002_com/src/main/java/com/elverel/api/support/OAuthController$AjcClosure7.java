/*
 * Lets AspectJ around advice replay an issueTokensForSessionIdWithCookies call.
 */
package com.elverel.api.support;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure7 extends AroundClosure {
   public OAuthController$AjcClosure7(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The layout matches the non-cookie session variant: controller, user, request, response,
      // four strings, then the join point in slot 8. Casting fails with ClassCastException on a
      // wrong type, and run returns null.
      OAuthController.issueTokensForSessionIdWithCookies_aroundBody6((OAuthController)state[0], (IAuthenticatedUser)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (String)state[4], (String)state[5], (String)state[6], (String)state[7], (JoinPoint)state[8]);
      return null;
   }
}
