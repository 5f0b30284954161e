/*
 * AspectJ around closure that calls moveFlow_aroundBody92 with every argument from the captured
 * state and returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure93 extends AroundClosure {
  public FlowService$AjcClosure93(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // state[0] supplies the service; both int values are unboxed from state[2] and state[3].
    FlowService.moveFlow_aroundBody92((FlowService) state[0],
            (IAuthenticatedUser) state[1], Conversions.intValue(state[2]),
            Conversions.intValue(state[3]), (JoinPoint) state[4]);
    return null;
  }
}
