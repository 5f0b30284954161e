/*
 * Replays a createRunFlowTask call whose twelve captured values are unpacked from state and passed
 * to createRunFlowTask_aroundBody28.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.SubscriptionFlowViewModel;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientFlowAppService$AjcClosure29 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure29(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Index 4 is unboxed to a primitive boolean, while indexes 5 and 8 are passed on as Boolean
    // objects; lists sit at 6, 7 and 10.
    WebClientFlowAppService.createRunFlowTask_aroundBody28((WebClientFlowAppService) state[0],
        (IAuthenticatedUser) state[1], (String) state[2], (String) state[3],
        Conversions.booleanValue(state[4]), (Boolean) state[5], (List) state[6],
        (List) state[7], (Boolean) state[8], (SubscriptionFlowViewModel) state[9],
        (List) state[10], (JoinPoint) state[11]);
    // The target is void, so run returns null.
    return null;
  }
}
