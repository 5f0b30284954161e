/*
 * Resumes the handleMobileAuthoringUnsupportedException_aroundBody192 handler body for around
 * advice, with the caught exception stored in slot 1 of the state array.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.mobileauthoring.MobileAuthoringUnsupportedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure193 extends AroundClosure {
   public RequestMapper$AjcClosure193(Object[] args) {
      super(args);
   }

   /**
    * Declared without throws Throwable, so the handler body can throw only unchecked exceptions.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot order is mapper, exception, request, response, join point; the handler's result is
      // returned unchanged.
      return RequestMapper.handleMobileAuthoringUnsupportedException_aroundBody192((RequestMapper)state[0], (MobileAuthoringUnsupportedException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
   }
}
