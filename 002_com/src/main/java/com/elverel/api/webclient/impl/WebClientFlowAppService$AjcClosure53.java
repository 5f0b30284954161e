/*
 * Around closure for deleteFlowVersions that unpacks the service, user, list and join point from
 * state and returns the result of deleteFlowVersions_aroundBody52.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure53 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure53(Object[] args) {
    super(args);
  }

  /**
   * run declares Throwable, so checked exceptions raised by the target propagate out of run.
   */
  public Object run(Object[] args) throws Throwable {
    Object[] state = this.state;
    return WebClientFlowAppService.deleteFlowVersions_aroundBody52(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (List) state[2], (JoinPoint) state[3]);
  }
}
