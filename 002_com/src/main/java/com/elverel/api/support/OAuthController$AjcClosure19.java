/*
 * Lets AspectJ around advice proceed into revokeAccessTokenWithCookies_aroundBody18 using four
 * captured values (controller, request, response, join point); the arguments passed to run are
 * ignored, so only the state from construction counts.
 */
package com.elverel.api.support;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure19 extends AroundClosure {
   public OAuthController$AjcClosure19(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      OAuthController.revokeAccessTokenWithCookies_aroundBody18((OAuthController)state[0], (HttpServletRequest)state[1], (HttpServletResponse)state[2], (JoinPoint)state[3]);
      return null;
   }
}
