/*
 * Replays setRunFlowTasksPriority from stored state and returns the result of
 * setRunFlowTasksPriority_aroundBody44.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientFlowAppService$AjcClosure45 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure45(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Index 3 holds a boxed value that Conversions.intValue converts to a primitive int for the
    // target; the list at 2 and the other slots are plain casts.
    return WebClientFlowAppService.setRunFlowTasksPriority_aroundBody44(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (List) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
  }
}
