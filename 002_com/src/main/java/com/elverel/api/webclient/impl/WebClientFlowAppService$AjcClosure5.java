/*
 * Resumes a getFlow call by forwarding the captured service, user, string and join point to
 * getFlow_aroundBody4 and returning its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure5 extends AroundClosure {
  /**
   * The array given here becomes the state that run unpacks.
   */
  public WebClientFlowAppService$AjcClosure5(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    return WebClientFlowAppService.getFlow_aroundBody4((WebClientFlowAppService) state[0],
        (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
  }
}
