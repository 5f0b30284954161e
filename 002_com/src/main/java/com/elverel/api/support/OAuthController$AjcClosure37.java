/*
 * Lets AspectJ around advice resume the SiteLockedException handler.
 */
package com.elverel.api.support;

import com.elverel.domain.exceptions.SiteLockedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure37 extends AroundClosure {
   public OAuthController$AjcClosure37(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Casts state slot 0 to the controller, slot 1 to the locked-site exception, slots 2 and 3
      // to request and response and slot 4 to the join point; the return value is always null.
      OAuthController.handleSiteLockedException_aroundBody36((OAuthController)state[0], (SiteLockedException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
      return null;
   }
}
