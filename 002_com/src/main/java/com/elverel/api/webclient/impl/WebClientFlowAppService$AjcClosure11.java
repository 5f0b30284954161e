/*
 * Holds the captured arguments of a setFlowDescription call and replays them into
 * setFlowDescription_aroundBody10 when the AspectJ closure runs.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure11 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure11(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    WebClientFlowAppService.setFlowDescription_aroundBody10(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (String) state[2], (String) state[3], (JoinPoint) state[4]);
    // The target method returns nothing, so run yields null to satisfy its Object return type.
    return null;
  }
}
