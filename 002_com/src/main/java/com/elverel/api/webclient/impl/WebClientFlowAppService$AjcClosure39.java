/*
 * Closure for runFlowTasks: run forwards the stored service, user, list and join point to
 * runFlowTasks_aroundBody38 and returns its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure39 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure39(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Its args parameter is ignored; values come only from state.
    return WebClientFlowAppService.runFlowTasks_aroundBody38((WebClientFlowAppService) state[0],
        (IAuthenticatedUser) state[1], (List) state[2], (JoinPoint) state[3]);
  }
}
