/*
 * Replays getFlowVersions with the stored service, user, filter, paging and join point and returns
 * the result of getFlowVersions_aroundBody50.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure51 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure51(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Filter is at index 2 and paging at 3, matching this method's parameter order rather than the
    // getFlows one.
    return WebClientFlowAppService.getFlowVersions_aroundBody50(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (FilterParams) state[2], (PagingParams) state[3], (JoinPoint) state[4]);
  }
}
