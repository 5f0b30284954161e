/*
 * Around closure for runFlows that forwards the captured service, user, Boolean, two lists and
 * join point to runFlows_aroundBody34 and returns its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure35 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure35(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The Boolean at index 2 is passed boxed, not unboxed.
    return WebClientFlowAppService.runFlows_aroundBody34((WebClientFlowAppService) state[0],
        (IAuthenticatedUser) state[1], (Boolean) state[2], (List) state[3],
        (List) state[4], (JoinPoint) state[5]);
  }
}
