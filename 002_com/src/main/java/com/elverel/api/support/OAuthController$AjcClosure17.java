/*
 * Replays a revokeAccessToken call for AspectJ around advice: state slot 0 is the controller,
 * slots 1 and 2 the servlet request and response, slot 3 a string and slot 4 the join point; run
 * returns null.
 */
package com.elverel.api.support;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure17 extends AroundClosure {
   public OAuthController$AjcClosure17(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      OAuthController.revokeAccessToken_aroundBody16((OAuthController)state[0], (HttpServletRequest)state[1], (HttpServletResponse)state[2], (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
