/*
 * AspectJ around closure that calls setFlowOwner_aroundBody76 and returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure77 extends AroundClosure {
  public FlowService$AjcClosure77(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service comes from run's args[0]; state[2] and state[3] are both unboxed to int and
    // passed in that order after the user.
    FlowService.setFlowOwner_aroundBody76((FlowService) args[0],
            (IAuthenticatedUser) state[1], Conversions.intValue(state[2]),
            Conversions.intValue(state[3]), (JoinPoint) state[4]);
    return null;
  }
}
