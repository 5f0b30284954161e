/*
 * AspectJ around closure that calls findOrCreateFlowRunSpec_aroundBody8 and wraps its int result
 * with Conversions.intObject for run's Object return.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure9 extends AroundClosure {
  public FlowService$AjcClosure9(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // All eleven arguments come from the captured state, with the service and the
    // FlowRunSpecHelper first; state[3] is unboxed to int and state[4] to boolean, while state[5]
    // is passed on as a Boolean object.
    return Conversions.intObject(
            FlowService.findOrCreateFlowRunSpec_aroundBody8((FlowService) state[0],
                    (FlowRunSpecHelper) state[1],
                    (IAuthenticatedUser) state[2],
                    Conversions.intValue(state[3]),
                    Conversions.booleanValue(state[4]),
                    (Boolean) state[5], (List) state[6], (Map) state[7],
                    (IFlowRunSpec.TriggerType) state[8], (Set) state[9],
                    (JoinPoint) state[10]));
  }
}
