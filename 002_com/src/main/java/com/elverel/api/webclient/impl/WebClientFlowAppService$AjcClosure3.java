/*
 * Resumes a getFlowsWithRunPermissions call by unpacking the captured service, user, paging,
 * filter, list and join point and returning the result of getFlowsWithRunPermissions_aroundBody2.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure3 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure3(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Slot order matches the getFlows closure: paging at index 2, filter at 3.
    return WebClientFlowAppService.getFlowsWithRunPermissions_aroundBody2(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (PagingParams) state[2], (FilterParams) state[3], (List) state[4],
        (JoinPoint) state[5]);
  }
}
