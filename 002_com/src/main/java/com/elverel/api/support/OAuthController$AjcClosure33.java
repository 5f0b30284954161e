/*
 * Lets AspectJ around advice resume handleSiteUnavailableException_aroundBody32.
 */
package com.elverel.api.support;

import com.elverel.domain.exceptions.SiteUnavailableException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure33 extends AroundClosure {
   public OAuthController$AjcClosure33(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The state array must be ordered controller, SiteUnavailableException, request, response
      // and join point; a wrong type in any slot throws ClassCastException, and run returns null.
      OAuthController.handleSiteUnavailableException_aroundBody32((OAuthController)state[0], (SiteUnavailableException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
      return null;
   }
}
