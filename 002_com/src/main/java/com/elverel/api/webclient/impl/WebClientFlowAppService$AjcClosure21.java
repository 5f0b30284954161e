/*
 * Around closure for deleteFlows that forwards the captured service, user, list and join point to
 * deleteFlows_aroundBody20 and returns its result unchanged.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure21 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure21(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // State must hold at least these four values, in this order.
    return WebClientFlowAppService.deleteFlows_aroundBody20((WebClientFlowAppService) state[0],
        (IAuthenticatedUser) state[1], (List) state[2], (JoinPoint) state[3]);
  }
}
