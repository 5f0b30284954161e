/*
 * Closure run by the instrumentation aspect. Its run method unpacks the worker, the params and the
 * join point from its state and calls the worker's execute body.
 */
package com.elverel.domain.usernotifications;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ReapOldUserNotificationsWorker$AjcClosure1
  extends AroundClosure {
  public ReapOldUserNotificationsWorker$AjcClosure1(Object[] args) {
    super(args);
  }
  
  public Object run(Object[] args) {
    // The index order (worker, params, join point) must match how execute fills the array.
    Object[] state = super.state;
    ReapOldUserNotificationsWorker.execute_aroundBody0((ReapOldUserNotificationsWorker) state[0], (Object[]) state[1], (JoinPoint) state[2]);
    return null;
  }
}
