/*
 * Around closure that resumes a getFlowActions call by passing the stored service, user, string
 * and join point to getFlowActions_aroundBody12 and returning its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure13 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure13(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Casts follow state positions 0 to 3; a mismatched array raises ClassCastException.
    return WebClientFlowAppService.getFlowActions_aroundBody12(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (String) state[2], (JoinPoint) state[3]);
  }
}
