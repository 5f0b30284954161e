/*
 * Resumes the handleSessionIOException_aroundBody178 handler body for around advice, with the
 * SessionIOException held in slot 1 of the state array.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.SessionIOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure179 extends AroundClosure {
   public RequestMapper$AjcClosure179(Object[] args) {
      super(args);
   }

   /**
    * Declares throws Throwable, so checked exceptions from the handler body pass through to the
    * advice unchanged.
    */
   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      RequestMapper.handleSessionIOException_aroundBody178((RequestMapper)state[0], (SessionIOException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
      // Returns null because the handler body yields no value.
      return null;
   }
}
