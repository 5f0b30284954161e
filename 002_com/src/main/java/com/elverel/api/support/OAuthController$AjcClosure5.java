/*
 * Lets AspectJ around advice replay an issueTokensForSessionId call from the state array given to
 * the constructor.
 */
package com.elverel.api.support;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure5 extends AroundClosure {
   public OAuthController$AjcClosure5(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Nine slots are read: controller, authenticated user, request, response, four strings and
      // the join point; run's args are ignored, and null is always returned.
      OAuthController.issueTokensForSessionId_aroundBody4((OAuthController)state[0], (IAuthenticatedUser)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (String)state[4], (String)state[5], (String)state[6], (String)state[7], (JoinPoint)state[8]);
      return null;
   }
}
