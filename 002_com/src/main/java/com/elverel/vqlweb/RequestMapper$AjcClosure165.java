/*
 * Resumes a getDraftStatus_aroundBody164 call for around advice, unpacking eight captured values
 * from the state array.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure165 extends AroundClosure {
   public RequestMapper$AjcClosure165(Object[] args) {
      super(args);
   }

   /**
    * No throws clause, so the body method reached here declares no checked exceptions.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      RequestMapper.getDraftStatus_aroundBody164((RequestMapper)state[0], (String)state[1], (String)state[2], (String)state[3], (IAuthenticatedUser)state[4], (HttpServletRequest)state[5], (HttpServletResponse)state[6], (JoinPoint)state[7]);
      // The body method is void, so null is returned to satisfy the Object return type.
      return null;
   }
}
