/*
 * Lets AspectJ around advice proceed into the RedirectToOtherPodException handler.
 */
package com.elverel.api.support;

import com.elverel.domain.site.exceptions.RedirectToOtherPodException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure31 extends AroundClosure {
   public OAuthController$AjcClosure31(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // State slot 1 carries the exception, slots 2 and 3 the servlet request and response, and
      // slot 4 the join point; the body's result is discarded and null is returned whatever it
      // does.
      OAuthController.handleRedirectToOtherPodException_aroundBody30((OAuthController)state[0], (RedirectToOtherPodException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
      return null;
   }
}
