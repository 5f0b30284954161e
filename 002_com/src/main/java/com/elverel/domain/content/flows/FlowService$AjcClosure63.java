/*
 * AspectJ around closure that calls setFlowNameByLuid_aroundBody62 with every argument from the
 * captured state, then returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure63 extends AroundClosure {
  public FlowService$AjcClosure63(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Unlike FlowService$AjcClosure61, this closure reads the service from state[0]; both string
    // values are passed as they are.
    FlowService.setFlowNameByLuid_aroundBody62((FlowService) state[0],
            (IAuthenticatedUser) state[1], (String) state[2],
            (String) state[3], (JoinPoint) state[4]);
    return null;
  }
}
