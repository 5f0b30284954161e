/*
 * Resumes a cancelFileUpload_aroundBody154 call for AspectJ around advice, reading seven captured
 * values from the AroundClosure state array.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure155 extends AroundClosure {
   /**
    * The super call keeps args as state; the array must already be in the body method's parameter
    * order.
    */
   public RequestMapper$AjcClosure155(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) throws Throwable {
      Object[] state = this.state;
      // Whatever the body method returns goes straight back to the advice that invoked run.
      return RequestMapper.cancelFileUpload_aroundBody154((RequestMapper)state[0], (String)state[1], (String)state[2], (IAuthenticatedUser)state[3], (HttpServletRequest)state[4], (HttpServletResponse)state[5], (JoinPoint)state[6]);
   }
}
