/*
 * Lets AspectJ around advice proceed into handleGenericException_aroundBody42, unpacking
 * controller, a Throwable, request, response and join point from the state array and returning
 * null.
 */
package com.elverel.api.support;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure43 extends AroundClosure {
   public OAuthController$AjcClosure43(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      OAuthController.handleGenericException_aroundBody42((OAuthController)state[0], (Throwable)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
      return null;
   }
}
