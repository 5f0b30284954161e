/*
 * AspectJ around closure that calls setFlowNameByLuid_aroundBody60 and returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure61 extends AroundClosure {
  public FlowService$AjcClosure61(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service is taken from run's args[0]; no unboxing is needed because the other state
    // entries are the user, two strings and the join point.
    FlowService.setFlowNameByLuid_aroundBody60((FlowService) args[0],
            (IAuthenticatedUser) state[1], (String) state[2],
            (String) state[3], (JoinPoint) state[4]);
    return null;
  }
}
