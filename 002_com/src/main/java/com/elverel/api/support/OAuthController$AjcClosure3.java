/*
 * Replays an authorization-code token exchange for AspectJ around advice: run casts the eight
 * state slots (controller, request, response, four strings and the join point) and passes them to
 * issueTokenForAuthorizationCode_aroundBody2, then returns null.
 */
package com.elverel.api.support;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure3 extends AroundClosure {
   public OAuthController$AjcClosure3(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      OAuthController.issueTokenForAuthorizationCode_aroundBody2((OAuthController)state[0], (HttpServletRequest)state[1], (HttpServletResponse)state[2], (String)state[3], (String)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]);
      return null;
   }
}
