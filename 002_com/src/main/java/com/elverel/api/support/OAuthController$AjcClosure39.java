/*
 * Lets AspectJ around advice proceed into handleInternalServerError_aroundBody38; the exception
 * sits in state slot 1 typed only as Throwable, followed by the request, response and join point,
 * and run returns null.
 */
package com.elverel.api.support;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure39 extends AroundClosure {
   public OAuthController$AjcClosure39(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      OAuthController.handleInternalServerError_aroundBody38((OAuthController)state[0], (Throwable)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
      return null;
   }
}
