/*
 * AspectJ around closure that calls recordFlowModelGenerationResults_aroundBody6 and returns its
 * result.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure7 extends AroundClosure {
  public FlowService$AjcClosure7(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // All five arguments come from the captured state, with the service at state[0]; state[2] is
    // unboxed to int before the call.
    return FlowService.recordFlowModelGenerationResults_aroundBody6(
            (FlowService) state[0], (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]), (String) state[3],
            (JoinPoint) state[4]);
  }
}
