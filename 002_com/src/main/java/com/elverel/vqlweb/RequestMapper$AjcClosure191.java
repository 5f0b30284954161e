/*
 * Resumes the handleWorkbookChangedException_aroundBody190 handler body for around advice, with
 * the WorkbookChangedException stored in slot 1 of the state array.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.publishing.WorkbookChangedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure191 extends AroundClosure {
   public RequestMapper$AjcClosure191(Object[] args) {
      super(args);
   }

   /**
    * No throws clause, so only unchecked exceptions can escape from this handler body.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Returns the handler's result unchanged after casting five slots.
      return RequestMapper.handleWorkbookChangedException_aroundBody190((RequestMapper)state[0], (WorkbookChangedException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
   }
}
