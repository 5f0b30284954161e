/*
 * Closure that resumes getFlowInputSteps by unpacking the service, user, string and join point
 * from its state and forwarding them to getFlowInputSteps_aroundBody16.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure17 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure17(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The run parameter is unused; only the state given to the constructor matters.
    return WebClientFlowAppService.getFlowInputSteps_aroundBody16(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (String) state[2], (JoinPoint) state[3]);
  }
}
