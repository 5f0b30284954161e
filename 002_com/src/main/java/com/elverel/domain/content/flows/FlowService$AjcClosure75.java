/*
 * AspectJ around closure that calls findOrCreateFlowRunSpec_aroundBody74 and returns the int it
 * produces, boxed.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure75 extends AroundClosure {
  public FlowService$AjcClosure75(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Every argument comes from the captured state, the service at state[0] included; state[2] and
    // state[3] are unboxed to int and boolean, while state[4] is passed as a Boolean object.
    return Conversions.intObject(
            FlowService.findOrCreateFlowRunSpec_aroundBody74((FlowService) state[0],
                    (IAuthenticatedUser) state[1],
                    Conversions.intValue(state[2]),
                    Conversions.booleanValue(state[3]),
                    (Boolean) state[4], (List) state[5], (Map) state[6],
                    (IFlowRunSpec.TriggerType) state[7], (Set) state[8],
                    (JoinPoint) state[9]));
  }
}
