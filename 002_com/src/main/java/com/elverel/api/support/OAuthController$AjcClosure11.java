/*
 * Lets AspectJ around advice resume a cookie-based refresh-token call: the state array holds the
 * controller, request, response, one string and the join point, which run unpacks into
 * issueTokensForRefreshTokenWithCookies_aroundBody10 before returning null.
 */
package com.elverel.api.support;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure11 extends AroundClosure {
   public OAuthController$AjcClosure11(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      OAuthController.issueTokensForRefreshTokenWithCookies_aroundBody10((OAuthController)state[0], (HttpServletRequest)state[1], (HttpServletResponse)state[2], (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
