/*
 * Resumes the handleWrappedTableauException_aroundBody194 handler body for around advice, with the
 * WrappedTableauException stored in slot 1 of the state array.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.WrappedTableauException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure195 extends AroundClosure {
   public RequestMapper$AjcClosure195(Object[] args) {
      super(args);
   }

   /**
    * No throws clause, so the handler body declares no checked exceptions.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Returns the handler's result unchanged after casting slots 0 to 4 in parameter order.
      return RequestMapper.handleWrappedTableauException_aroundBody194((RequestMapper)state[0], (WrappedTableauException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
   }
}
