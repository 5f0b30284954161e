/*
 * Lets AspectJ around advice proceed into issueTokensForRefreshToken_aroundBody8.
 */
package com.elverel.api.support;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure9 extends AroundClosure {
   public OAuthController$AjcClosure9(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Seven state slots are cast in order: controller, request, response, three strings and the
      // join point; run ignores its own arguments and returns null.
      OAuthController.issueTokensForRefreshToken_aroundBody8((OAuthController)state[0], (HttpServletRequest)state[1], (HttpServletResponse)state[2], (String)state[3], (String)state[4], (String)state[5], (JoinPoint)state[6]);
      return null;
   }
}
