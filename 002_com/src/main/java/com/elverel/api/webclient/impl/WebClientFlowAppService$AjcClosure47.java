/*
 * Holds the twelve captured arguments of setRunFlowTaskOutputSteps and replays them into
 * setRunFlowTaskOutputSteps_aroundBody46.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.SubscriptionFlowViewModel;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientFlowAppService$AjcClosure47 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure47(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Slot layout matches the createRunFlowTask closure: strings at 2 and 3, a primitive boolean
    // from 4, boxed Booleans at 5 and 8, lists at 6, 7 and 10, and the subscription view model at
    // 9.
    WebClientFlowAppService.setRunFlowTaskOutputSteps_aroundBody46(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (String) state[2], (String) state[3], Conversions.booleanValue(state[4]),
        (Boolean) state[5], (List) state[6], (List) state[7], (Boolean) state[8],
        (SubscriptionFlowViewModel) state[9], (List) state[10], (JoinPoint) state[11]);
    // The target is void, so run returns null.
    return null;
  }
}
