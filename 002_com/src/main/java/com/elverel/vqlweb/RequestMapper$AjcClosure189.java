/*
 * Resumes the handleThrottledApiException_aroundBody188 handler body for around advice, with the
 * ThrottledApiException held in slot 1 of the state array.
 */
package com.elverel.vqlweb;

import com.elverel.domain.exceptions.ThrottledApiException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure189 extends AroundClosure {
   public RequestMapper$AjcClosure189(Object[] args) {
      super(args);
   }

   /**
    * Declares throws Throwable, so checked exceptions from the handler body pass through to the
    * advice.
    */
   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      RequestMapper.handleThrottledApiException_aroundBody188((RequestMapper)state[0], (ThrottledApiException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
      // The handler body is void, so run returns null.
      return null;
   }
}
