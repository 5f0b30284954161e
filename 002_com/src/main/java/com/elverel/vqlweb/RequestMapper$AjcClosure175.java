/*
 * Resumes a cancelExtractCreation_aroundBody174 call for around advice; its state carries a boxed
 * int in slot 4 instead of a response.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RequestMapper$AjcClosure175 extends AroundClosure {
   public RequestMapper$AjcClosure175(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Conversions.intValue turns the boxed value in slot 4 into the primitive int parameter; the
      // join point follows in slot 5.
      return RequestMapper.cancelExtractCreation_aroundBody174((RequestMapper)state[0], (IAuthenticatedUser)state[1], (String)state[2], (HttpServletRequest)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
   }
}
