/*
 * AspectJ around closure that calls findOrCreateFlowRunSpec_aroundBody70 and boxes its int result
 * with Conversions.intObject so that run can return it as an Object.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure71 extends AroundClosure {
  public FlowService$AjcClosure71(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Eleven state entries feed the call in order: the service, the FlowRunSpecHelper, the user,
    // an unboxed int, an unboxed boolean at state[4], then state[5] kept as a Boolean object, a
    // raw List, a Map, the trigger type, a Set and the join point.
    return Conversions.intObject(
            FlowService.findOrCreateFlowRunSpec_aroundBody70((FlowService) state[0],
                    (FlowRunSpecHelper) state[1],
                    (IAuthenticatedUser) state[2],
                    Conversions.intValue(state[3]),
                    Conversions.booleanValue(state[4]),
                    (Boolean) state[5], (List) state[6], (Map) state[7],
                    (IFlowRunSpec.TriggerType) state[8], (Set) state[9],
                    (JoinPoint) state[10]));
  }
}
