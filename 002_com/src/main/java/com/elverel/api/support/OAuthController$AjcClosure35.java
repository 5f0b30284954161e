/*
 * Lets AspectJ around advice proceed into the SiteSuspendedException handler body.
 */
package com.elverel.api.support;

import com.elverel.domain.user.exceptions.SiteSuspendedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure35 extends AroundClosure {
   public OAuthController$AjcClosure35(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Five state slots are unpacked: controller, the exception, request, response and join
      // point; the args passed to run are ignored and the method always returns null.
      OAuthController.handleSiteSuspendedException_aroundBody34((OAuthController)state[0], (SiteSuspendedException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
      return null;
   }
}
