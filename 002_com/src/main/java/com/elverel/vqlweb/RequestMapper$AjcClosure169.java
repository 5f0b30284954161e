/*
 * Resumes a pollExtractCreationStatus_aroundBody168 call for around advice; its state holds an int
 * in place of a response object.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RequestMapper$AjcClosure169 extends AroundClosure {
   public RequestMapper$AjcClosure169(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 4 holds a boxed Integer; Conversions.intValue unboxes it to the primitive int the
      // body method takes.
      return RequestMapper.pollExtractCreationStatus_aroundBody168((RequestMapper)state[0], (IAuthenticatedUser)state[1], (String)state[2], (HttpServletRequest)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
   }
}
