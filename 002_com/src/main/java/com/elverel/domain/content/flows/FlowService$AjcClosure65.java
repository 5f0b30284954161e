/*
 * AspectJ around closure that calls setFlowName_aroundBody64 and returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure65 extends AroundClosure {
  public FlowService$AjcClosure65(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service comes from run's args[0]; state[1] to state[6] give the user, the unboxed int, a
    // string, the Flow, another string and the join point.
    FlowService.setFlowName_aroundBody64((FlowService) args[0],
            (IAuthenticatedUser) state[1], Conversions.intValue(state[2]),
            (String) state[3], (Flow) state[4], (String) state[5],
            (JoinPoint) state[6]);
    return null;
  }
}
