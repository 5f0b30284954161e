/*
 * AspectJ around closure that invokes setFlowName_aroundBody58 with eight entries of the captured
 * state array and then returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure59 extends AroundClosure {
  public FlowService$AjcClosure59(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Two FlowService references are passed, from state[0] and state[1]; the int at state[3] is
    // unboxed, and the Flow sits at state[5] between two strings.
    FlowService.setFlowName_aroundBody58((FlowService) state[0],
            (FlowService) state[1], (IAuthenticatedUser) state[2],
            Conversions.intValue(state[3]), (String) state[4], (Flow) state[5],
            (String) state[6], (JoinPoint) state[7]);
    return null;
  }
}
