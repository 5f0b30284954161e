/*
 * Resumes the handleSessionLimitReachedException_aroundBody186 handler body for around advice,
 * with the caught exception held in slot 1 of the state array.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.SessionLimitReachedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure187 extends AroundClosure {
   public RequestMapper$AjcClosure187(Object[] args) {
      super(args);
   }

   /**
    * The args parameter is ignored; the handler's inputs come only from the state passed to the
    * constructor.
    */
   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      RequestMapper.handleSessionLimitReachedException_aroundBody186((RequestMapper)state[0], (SessionLimitReachedException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
      // Returns null because the handler body is void.
      return null;
   }
}
