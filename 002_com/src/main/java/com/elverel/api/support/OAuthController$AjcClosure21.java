/*
 * Replays a revokeAllTokensForUserWithCookies call for AspectJ around advice from a four-slot
 * state array of controller, request, response and join point; the body's outcome is not returned,
 * and run always yields null.
 */
package com.elverel.api.support;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure21 extends AroundClosure {
   public OAuthController$AjcClosure21(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      OAuthController.revokeAllTokensForUserWithCookies_aroundBody20((OAuthController)state[0], (HttpServletRequest)state[1], (HttpServletResponse)state[2], (JoinPoint)state[3]);
      return null;
   }
}
