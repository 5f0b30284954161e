/*
 * AspectJ around closure that calls setFlowOwner_aroundBody78 with all arguments taken from the
 * captured state, then returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure79 extends AroundClosure {
  public FlowService$AjcClosure79(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // state[0] supplies the service here; the two int values at state[2] and state[3] are unboxed.
    FlowService.setFlowOwner_aroundBody78((FlowService) state[0],
            (IAuthenticatedUser) state[1], Conversions.intValue(state[2]),
            Conversions.intValue(state[3]), (JoinPoint) state[4]);
    return null;
  }
}
