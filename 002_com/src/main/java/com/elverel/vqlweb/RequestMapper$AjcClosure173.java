/*
 * Resumes a publishAfterExtractOperation_aroundBody172 call for around advice, reading six
 * captured values from the AroundClosure state array.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure173 extends AroundClosure {
   public RequestMapper$AjcClosure173(Object[] args) {
      super(args);
   }

   /**
    * No throws clause, so only unchecked exceptions can escape from the body method.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot order is mapper, user, String, request, response, join point; a mismatch throws
      // ClassCastException.
      return RequestMapper.publishAfterExtractOperation_aroundBody172((RequestMapper)state[0], (IAuthenticatedUser)state[1], (String)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
   }
}
