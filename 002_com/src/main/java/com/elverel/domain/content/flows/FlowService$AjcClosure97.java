/*
 * AspectJ around closure that calls setFlowDescription_aroundBody96, taking all arguments from the
 * captured state, and returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure97 extends AroundClosure {
  public FlowService$AjcClosure97(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Here state[0], not run's args, supplies the service; state[2] is unboxed to int.
    FlowService.setFlowDescription_aroundBody96((FlowService) state[0],
            (IAuthenticatedUser) state[1], Conversions.intValue(state[2]),
            (String) state[3], (JoinPoint) state[4]);
    return null;
  }
}
