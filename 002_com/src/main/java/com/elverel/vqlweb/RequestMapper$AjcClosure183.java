/*
 * Resumes the handleFailedAuthorizationException_aroundBody182 handler body for around advice,
 * with the FailedAuthorizationException stored in slot 1 of the state array.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.FailedAuthorizationException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure183 extends AroundClosure {
   public RequestMapper$AjcClosure183(Object[] args) {
      super(args);
   }

   /**
    * Declares throws Throwable, so checked exceptions from the handler body propagate to the
    * calling advice.
    */
   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      // Returns the handler body's result unchanged after casting mapper, exception, request,
      // response and join point.
      return RequestMapper.handleFailedAuthorizationException_aroundBody182((RequestMapper)state[0], (FailedAuthorizationException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
   }
}
