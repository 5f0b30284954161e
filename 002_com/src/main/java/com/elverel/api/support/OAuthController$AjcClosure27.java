/*
 * Lets AspectJ around advice proceed into the OAuthErrorException handler body.
 */
package com.elverel.api.support;

import com.elverel.app.vizportal.oauth.impl.OAuthErrorException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure27 extends AroundClosure {
   public OAuthController$AjcClosure27(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The state order is controller, the exception, request, response and join point; run
      // ignores its own args and returns null, so anything the handler writes reaches the client
      // only through the response.
      OAuthController.handleOAuthErrorException_aroundBody26((OAuthController)state[0], (OAuthErrorException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
      return null;
   }
}
