/*
 * AspectJ around closure that calls setFlowName_aroundBody52 with eight values from the captured
 * state array, without reading run's own args.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure53 extends AroundClosure {
  public FlowService$AjcClosure53(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // state[0] and state[1] are both cast to FlowService and passed as separate leading arguments;
    // state[3] is unboxed to int, and state[7] must hold the join point.
    FlowService.setFlowName_aroundBody52((FlowService) state[0],
            (FlowService) state[1], (IAuthenticatedUser) state[2],
            Conversions.intValue(state[3]), (String) state[4], (Flow) state[5],
            (String) state[6], (JoinPoint) state[7]);
    return null;
  }
}
