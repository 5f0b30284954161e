/*
 * Lets AspectJ around advice resume the InvalidRefreshTokenException handler.
 */
package com.elverel.api.support;

import com.elverel.domain.exceptions.InvalidRefreshTokenException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure29 extends AroundClosure {
   public OAuthController$AjcClosure29(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Casts the five state slots to controller, the thrown exception, request, response and join
      // point, then calls handleInvalidRefreshTokenException_aroundBody28; the args given to run
      // play no part, and null is always returned.
      OAuthController.handleInvalidRefreshTokenException_aroundBody28((OAuthController)state[0], (InvalidRefreshTokenException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
      return null;
   }
}
