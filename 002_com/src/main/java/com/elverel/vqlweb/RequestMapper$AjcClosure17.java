/*
 * Resumes a createAndSaveView_aroundBody16 call for AspectJ around advice, reading six captured
 * values from the state array in run.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure17 extends AroundClosure {
   public RequestMapper$AjcClosure17(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      // The casts must follow the body method's order: mapper, user, String, request, response,
      // join point; its result is returned as is.
      return RequestMapper.createAndSaveView_aroundBody16((RequestMapper)state[0], (IAuthenticatedUser)state[1], (String)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
   }
}
