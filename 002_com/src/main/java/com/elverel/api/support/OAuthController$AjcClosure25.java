/*
 * Lets AspectJ around advice resume the handler for RefreshTokenCountExceededException; the
 * constructor receives the captured values as a state array.
 */
package com.elverel.api.support;

import com.elverel.domain.exceptions.RefreshTokenCountExceededException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure25 extends AroundClosure {
   public OAuthController$AjcClosure25(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 1 must hold the caught exception itself, ahead of the request and response, and the
      // last slot the join point; a slot of the wrong type throws ClassCastException, and run
      // returns null.
      OAuthController.handleRefreshTokenCountExceededException_aroundBody24((OAuthController)state[0], (RefreshTokenCountExceededException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
      return null;
   }
}
