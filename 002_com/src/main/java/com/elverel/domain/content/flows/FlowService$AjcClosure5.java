/*
 * AspectJ around closure that runs recordFlowModelGenerationResults_aroundBody4 and passes back
 * its result as run's Object return value.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure5 extends AroundClosure {
  public FlowService$AjcClosure5(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service comes from run's args[0]; state[1] to state[4] supply the user, the unboxed int,
    // the string and the join point, in that fixed order.
    return FlowService.recordFlowModelGenerationResults_aroundBody4(
            (FlowService) args[0], (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]), (String) state[3],
            (JoinPoint) state[4]);
  }
}
