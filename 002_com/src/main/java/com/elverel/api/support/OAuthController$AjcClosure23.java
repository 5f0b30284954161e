/*
 * Lets AspectJ around advice proceed into catchUnsupportedGrantTypes_aroundBody22; run casts the
 * five stored state slots to controller, request, response, a string and the join point, in that
 * order, and returns null.
 */
package com.elverel.api.support;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure23 extends AroundClosure {
   public OAuthController$AjcClosure23(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      OAuthController.catchUnsupportedGrantTypes_aroundBody22((OAuthController)state[0], (HttpServletRequest)state[1], (HttpServletResponse)state[2], (String)state[3], (JoinPoint)state[4]);
      return null;
   }
}
