/*
 * AspectJ around closure that calls setFlowNameById_aroundBody56 and returns its result, taking
 * all five arguments from the captured state.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure57 extends AroundClosure {
  public FlowService$AjcClosure57(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Because state[0] supplies the service, the args passed to run are not consulted.
    return FlowService.setFlowNameById_aroundBody56((FlowService) state[0],
            (IAuthenticatedUser) state[1], Conversions.intValue(state[2]),
            (String) state[3], (JoinPoint) state[4]);
  }
}
