/*
 * Closure for setFlowName: run unpacks the service, user, two strings and join point and calls
 * setFlowName_aroundBody26.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure27 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure27(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    WebClientFlowAppService.setFlowName_aroundBody26((WebClientFlowAppService) state[0],
        (IAuthenticatedUser) state[1], (String) state[2], (String) state[3],
        (JoinPoint) state[4]);
    // Null is returned because the target method is void.
    return null;
  }
}
