/*
 * Packs the arguments of a getFlows call into an AspectJ around closure so the call can resume
 * later by handing them to WebClientFlowAppService.getFlows_aroundBody0.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure1 extends AroundClosure {
  /**
   * The array passed here goes to AroundClosure, which keeps it as the state that run reads.
   */
  public WebClientFlowAppService$AjcClosure1(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // run ignores its args parameter and casts state by position (service, user, paging, filter,
    // list, join point), so the array must follow this order or a cast fails.
    return WebClientFlowAppService.getFlows_aroundBody0((WebClientFlowAppService) state[0],
        (IAuthenticatedUser) state[1], (PagingParams) state[2],
        (FilterParams) state[3], (List) state[4], (JoinPoint) state[5]);
  }
}
