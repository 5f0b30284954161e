/*
 * Wraps one issueAuthorizationCode call for AspectJ around advice; the constructor keeps the
 * captured arguments in the inherited state array so that proceeding can replay them later.
 */
package com.elverel.api.support;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure1 extends AroundClosure {
   public OAuthController$AjcClosure1(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 0 is the controller, then the user, request, response, nine strings and the join
      // point in that order; a mismatch throws ClassCastException, and run returns null.
      OAuthController.issueAuthorizationCode_aroundBody0((OAuthController)state[0], (IAuthenticatedUser)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (String)state[4], (String)state[5], (String)state[6], (String)state[7], (String)state[8], (String)state[9], (String)state[10], (String)state[11], (String)state[12], (JoinPoint)state[13]);
      return null;
   }
}
