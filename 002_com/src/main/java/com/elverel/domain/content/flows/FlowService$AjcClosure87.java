/*
 * AspectJ around closure that calls createOrUpdateFlowRun_aroundBody86 and returns its result
 * unchanged as an Object.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure87 extends AroundClosure {
  public FlowService$AjcClosure87(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service comes from run's args[0]; the user, the FlowRunParams, the raw List and the join
    // point come from state[1] to state[4].
    return FlowService.createOrUpdateFlowRun_aroundBody86((FlowService) args[0],
            (IAuthenticatedUser) state[1], (FlowRunParams) state[2],
            (List) state[3], (JoinPoint) state[4]);
  }
}
