/*
 * AspectJ around closure that calls getDataConnectionsForFlow_aroundBody98 and returns its result
 * as an Object.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure99 extends AroundClosure {
  public FlowService$AjcClosure99(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service is read from run's args[0]; state[1] to state[3] hold the user, the int that is
    // unboxed, and the join point.
    return FlowService.getDataConnectionsForFlow_aroundBody98((FlowService) args[0],
            (IAuthenticatedUser) state[1], Conversions.intValue(state[2]),
            (JoinPoint) state[3]);
  }
}
