/*
 * Resumes a triggerExtractCreation_aroundBody166 call for AspectJ around advice, reading six
 * captured values from the state array.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure167 extends AroundClosure {
   public RequestMapper$AjcClosure167(Object[] args) {
      super(args);
   }

   /**
    * No throws clause here, so only unchecked exceptions can escape from the body method.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Casts mapper, user, String, request, response and join point, then returns the body
      // method's result unchanged.
      return RequestMapper.triggerExtractCreation_aroundBody166((RequestMapper)state[0], (IAuthenticatedUser)state[1], (String)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
   }
}
