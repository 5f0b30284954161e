/*
 * Resumes removeTagsFromFlows by forwarding the captured service, user, two lists and join point
 * to removeTagsFromFlows_aroundBody54 and returning its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure55 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure55(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Both lists at indexes 2 and 3 are raw, so swapping them would not fail a cast.
    return WebClientFlowAppService.removeTagsFromFlows_aroundBody54(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (List) state[2], (List) state[3], (JoinPoint) state[4]);
  }
}
