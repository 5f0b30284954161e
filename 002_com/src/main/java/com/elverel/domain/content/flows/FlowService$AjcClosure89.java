/*
 * AspectJ around closure that calls createOrUpdateFlowRun_aroundBody88 and returns its result,
 * taking every argument from the captured state.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure89 extends AroundClosure {
  public FlowService$AjcClosure89(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // No unboxing happens here, since none of the five state values is a primitive.
    return FlowService.createOrUpdateFlowRun_aroundBody88((FlowService) state[0],
            (IAuthenticatedUser) state[1], (FlowRunParams) state[2],
            (List) state[3], (JoinPoint) state[4]);
  }
}
