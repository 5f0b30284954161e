/*
 * AspectJ around closure that calls createFlowRunErrors_aroundBody80 and returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure81 extends AroundClosure {
  public FlowService$AjcClosure81(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The service is read from run's args[0]; the user, the FlowRunParams and the raw List come
    // from state[1] to state[3] with only a cast.
    FlowService.createFlowRunErrors_aroundBody80((FlowService) args[0],
            (IAuthenticatedUser) state[1], (FlowRunParams) state[2],
            (List) state[3], (JoinPoint) state[4]);
    return null;
  }
}
