/*
 * Stores a state array of service, event and join point, and when run calls
 * AuditHistoryService.record_aroundBody0 with them, returning null.
 */
package com.elverel.auditing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AuditHistoryService$AjcClosure1 extends AroundClosure {
   public AuditHistoryService$AjcClosure1(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = super.state;
      AuditHistoryService.record_aroundBody0((AuditHistoryService)state[0], (IAuditHistoryEvent)state[1], (JoinPoint)state[2]);
      return null;
   }
}
