/*
 * Resumes the handleSessionGoneException_aroundBody176 handler body for around advice, with the
 * caught SessionGoneException held in slot 1 of the state array.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.session.SessionGoneException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure177 extends AroundClosure {
   public RequestMapper$AjcClosure177(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      // Casts mapper, exception, request, response and join point from slots 0 to 4, in the body
      // method's parameter order.
      RequestMapper.handleSessionGoneException_aroundBody176((RequestMapper)state[0], (SessionGoneException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
      // The handler body is void, so run returns null.
      return null;
   }
}
