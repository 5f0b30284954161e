/*
 * AspectJ around closure that runs hasVersionsWithExtracts_aroundBody68 and boxes its boolean
 * result with Conversions.booleanObject so that run can return it as an Object.
 */
package com.elverel.domain.content.flows;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure69 extends AroundClosure {
  public FlowService$AjcClosure69(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Two FlowService values from state[0] and state[1] are passed, followed by two unboxed ints.
    return Conversions.booleanObject(FlowService.hasVersionsWithExtracts_aroundBody68(
            (FlowService) state[0], (FlowService) state[1],
            Conversions.intValue(state[2]), Conversions.intValue(state[3]),
            (JoinPoint) state[4]));
  }
}
