/*
 * Replays a getFlowOutputStepRuns call with seven captured values (service, user, localization
 * info, filter, list, paging and join point), returning the result of
 * getFlowOutputStepRuns_aroundBody22.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure23 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure23(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Filter comes before paging here, the reverse of the getFlows closure, so the state array
    // must follow this method's own order.
    return WebClientFlowAppService.getFlowOutputStepRuns_aroundBody22(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (LocalizationInfo) state[2], (FilterParams) state[3], (List) state[4],
        (PagingParams) state[5], (JoinPoint) state[6]);
  }
}
