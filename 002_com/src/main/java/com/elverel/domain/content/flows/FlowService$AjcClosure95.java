/*
 * AspectJ around closure that calls setFlowDescription_aroundBody94 and returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure95 extends AroundClosure {
  public FlowService$AjcClosure95(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service comes from run's args[0], while the user, the unboxed int, the string and the
    // join point are read from state[1] to state[4].
    FlowService.setFlowDescription_aroundBody94((FlowService) args[0],
            (IAuthenticatedUser) state[1], Conversions.intValue(state[2]),
            (String) state[3], (JoinPoint) state[4]);
    return null;
  }
}
