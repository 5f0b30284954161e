/*
 * Around closure for addTagsToFlows that forwards the captured service, user, two lists and join
 * point to addTagsToFlows_aroundBody56 and returns its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure57 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure57(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // As in the removal closure, both lists are raw, so a state array with indexes 2 and 3 swapped
    // passes the casts unnoticed.
    return WebClientFlowAppService.addTagsToFlows_aroundBody56((WebClientFlowAppService) state[0],
        (IAuthenticatedUser) state[1], (List) state[2], (List) state[3],
        (JoinPoint) state[4]);
  }
}
