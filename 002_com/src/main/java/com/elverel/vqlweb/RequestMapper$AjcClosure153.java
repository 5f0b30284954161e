/*
 * Resumes an appendFileUpload_aroundBody152 call held by AspectJ around advice, unpacking seven
 * captured values from the state array.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure153 extends AroundClosure {
   public RequestMapper$AjcClosure153(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      // Two String slots, 1 and 2, come before the user; the join point sits last, in slot 6, and
      // the result is passed back unchanged.
      return RequestMapper.appendFileUpload_aroundBody152((RequestMapper)state[0], (String)state[1], (String)state[2], (IAuthenticatedUser)state[3], (HttpServletRequest)state[4], (HttpServletResponse)state[5], (JoinPoint)state[6]);
   }
}
