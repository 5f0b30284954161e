/*
 * Resumes the handleMaintenanceException_aroundBody180 handler body for around advice, with the
 * MaintenanceException stored in slot 1 of the state array.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.util.MaintenanceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure181 extends AroundClosure {
   public RequestMapper$AjcClosure181(Object[] args) {
      super(args);
   }

   /**
    * No throws clause, so the handler body can throw only unchecked exceptions.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      // The handler's result is returned unchanged after casting five slots.
      return RequestMapper.handleMaintenanceException_aroundBody180((RequestMapper)state[0], (MaintenanceException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
   }
}
