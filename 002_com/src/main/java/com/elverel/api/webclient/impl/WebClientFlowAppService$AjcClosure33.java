/*
 * Replays getRunFlowTasks from stored state and returns the result of
 * getRunFlowTasks_aroundBody32.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure33 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure33(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // After service and user come localization info, paging, filter and list; a state array built
    // in a different order fails on the first mismatched cast.
    return WebClientFlowAppService.getRunFlowTasks_aroundBody32(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (LocalizationInfo) state[2], (PagingParams) state[3], (FilterParams) state[4],
        (List) state[5], (JoinPoint) state[6]);
  }
}
