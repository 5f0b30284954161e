/*
 * Lets AspectJ around advice resume the ServiceNonresponsiveException handler.
 */
package com.elverel.api.support;

import com.elverel.domain.exceptions.ServiceNonresponsiveException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OAuthController$AjcClosure41 extends AroundClosure {
   public OAuthController$AjcClosure41(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The body receives controller, exception, request, response and join point from state slots
      // 0 to 4 in that order; whatever it produces is dropped, since run always returns null.
      OAuthController.handleServiceNonresponsiveException_aroundBody40((OAuthController)state[0], (ServiceNonresponsiveException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
      return null;
   }
}
