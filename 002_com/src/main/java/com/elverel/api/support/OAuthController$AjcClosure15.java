/*
 * Lets AspectJ around advice proceed into revokeRefreshTokenWithCookies_aroundBody14; the
 * constructor stores four values in the state array, and run casts them back to controller,
 * request, response and join point and then returns null.
 */
package com.elverel.api.support;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure15 extends AroundClosure {
   public OAuthController$AjcClosure15(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      OAuthController.revokeRefreshTokenWithCookies_aroundBody14((OAuthController)state[0], (HttpServletRequest)state[1], (HttpServletResponse)state[2], (JoinPoint)state[3]);
      return null;
   }
}
