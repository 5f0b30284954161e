/*
 * AspectJ around closure that calls setFlowNameById_aroundBody54 and returns whatever that body
 * returns.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure55 extends AroundClosure {
  public FlowService$AjcClosure55(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Only the service is read from run's args[0]; the user, the unboxed int, the string and the
    // join point come from state[1] through state[4].
    return FlowService.setFlowNameById_aroundBody54((FlowService) args[0],
            (IAuthenticatedUser) state[1], Conversions.intValue(state[2]),
            (String) state[3], (JoinPoint) state[4]);
  }
}
