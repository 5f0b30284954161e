/*
 * AspectJ around closure that calls moveFlow_aroundBody90 and returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure91 extends AroundClosure {
  public FlowService$AjcClosure91(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service is taken from run's args[0]; the ints at state[2] and state[3] are unboxed and
    // passed in that order after the user.
    FlowService.moveFlow_aroundBody90((FlowService) args[0],
            (IAuthenticatedUser) state[1], Conversions.intValue(state[2]),
            Conversions.intValue(state[3]), (JoinPoint) state[4]);
    return null;
  }
}
