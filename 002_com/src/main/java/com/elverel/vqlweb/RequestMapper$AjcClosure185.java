/*
 * Resumes the handlePermissionDeniedException_aroundBody184 handler body for around advice, with
 * the PermissionDeniedException stored in slot 1 of the state array.
 */
package com.elverel.vqlweb;

import com.elverel.domain.exceptions.PermissionDeniedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure185 extends AroundClosure {
   public RequestMapper$AjcClosure185(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      // Casts mapper, exception, request, response and join point from slots 0 to 4; any other
      // order throws ClassCastException.
      RequestMapper.handlePermissionDeniedException_aroundBody184((RequestMapper)state[0], (PermissionDeniedException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
      // The handler body is void, so null fills the Object return type.
      return null;
   }
}
