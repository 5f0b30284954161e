/*
 * AspectJ around closure that calls createFlowRunErrors_aroundBody82 using only the captured
 * state, and returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure83 extends AroundClosure {
  public FlowService$AjcClosure83(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // state[0] supplies the service; the user, the FlowRunParams, the raw List and the join point
    // follow from state[1] to state[4].
    FlowService.createFlowRunErrors_aroundBody82((FlowService) state[0],
            (IAuthenticatedUser) state[1], (FlowRunParams) state[2],
            (List) state[3], (JoinPoint) state[4]);
    return null;
  }
}
