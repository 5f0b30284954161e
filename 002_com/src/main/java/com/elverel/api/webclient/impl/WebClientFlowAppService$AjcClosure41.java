/*
 * Replays setRunFlowTasksSchedule with the captured service, user, list, string and join point and
 * returns the result of setRunFlowTasksSchedule_aroundBody40.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure41 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure41(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Unlike the setFlowName closure, this target yields a value, which run passes back.
    return WebClientFlowAppService.setRunFlowTasksSchedule_aroundBody40(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (List) state[2], (String) state[3], (JoinPoint) state[4]);
  }
}
