/*
 * Resumes a runFlowOnOutputSteps call by casting the service, user, string, three lists and join
 * point out of state and calling runFlowOnOutputSteps_aroundBody36.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure37 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure37(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    WebClientFlowAppService.runFlowOnOutputSteps_aroundBody36((WebClientFlowAppService) state[0],
        (IAuthenticatedUser) state[1], (String) state[2], (List) state[3],
        (List) state[4], (List) state[5], (JoinPoint) state[6]);
    // The target is void, so null is the closure's result.
    return null;
  }
}
