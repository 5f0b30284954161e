/*
 * Resumes a changeExtractToLive_aroundBody170 call for AspectJ around advice, reading six captured
 * values from the state array.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure171 extends AroundClosure {
   public RequestMapper$AjcClosure171(Object[] args) {
      super(args);
   }

   /**
    * Declared without throws Throwable, so the body method can throw only unchecked exceptions.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Returns the body method's result unchanged after casting slots 0 to 5.
      return RequestMapper.changeExtractToLive_aroundBody170((RequestMapper)state[0], (IAuthenticatedUser)state[1], (String)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
   }
}
