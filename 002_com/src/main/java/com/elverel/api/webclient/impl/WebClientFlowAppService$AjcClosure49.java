/*
 * Around closure for deleteRunFlowTasks that casts the service, user, list and join point out of
 * state and returns the result of deleteRunFlowTasks_aroundBody48.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure49 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure49(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // A state array in the wrong shape surfaces as ClassCastException from run.
    return WebClientFlowAppService.deleteRunFlowTasks_aroundBody48(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (List) state[2], (JoinPoint) state[3]);
  }
}
