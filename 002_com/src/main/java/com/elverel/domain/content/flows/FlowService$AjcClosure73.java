/*
 * AspectJ around closure that calls findOrCreateFlowRunSpec_aroundBody72 and returns its int
 * result boxed by Conversions.intObject.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure73 extends AroundClosure {
  public FlowService$AjcClosure73(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service comes from run's args[0] and no helper is passed; state[3] is unboxed to a
    // primitive boolean while state[4] stays a Boolean, followed by the List, the Map, the trigger
    // type and the Set.
    return Conversions.intObject(
            FlowService.findOrCreateFlowRunSpec_aroundBody72((FlowService) args[0],
                    (IAuthenticatedUser) state[1],
                    Conversions.intValue(state[2]),
                    Conversions.booleanValue(state[3]),
                    (Boolean) state[4], (List) state[5], (Map) state[6],
                    (IFlowRunSpec.TriggerType) state[7], (Set) state[8],
                    (JoinPoint) state[9]));
  }
}
