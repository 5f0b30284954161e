/*
 * Replays a revokeRefreshToken call for AspectJ around advice by casting the five stored state
 * slots (controller, request, response, token string and join point) and passing them to
 * revokeRefreshToken_aroundBody12; the result is always null.
 */
package com.elverel.api.support;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure13 extends AroundClosure {
   public OAuthController$AjcClosure13(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      OAuthController.revokeRefreshToken_aroundBody12((OAuthController)state[0], (HttpServletRequest)state[1], (HttpServletResponse)state[2], (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
