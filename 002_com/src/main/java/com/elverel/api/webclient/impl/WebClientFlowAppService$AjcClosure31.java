/*
 * Holds the eleven captured arguments of createFlowTaskSelfServiceSchedules and replays them into
 * createFlowTaskSelfServiceSchedules_aroundBody30.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowViewModel;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientFlowAppService$AjcClosure31 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure31(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The schedule view model sits at index 2, ahead of the string at 3; index 4 is converted to a
    // primitive boolean, indexes 5 and 8 stay boxed, and the subscription view model at 9 precedes
    // the join point at 10.
    WebClientFlowAppService.createFlowTaskSelfServiceSchedules_aroundBody30(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (SelfServiceScheduleViewModel) state[2], (String) state[3],
        Conversions.booleanValue(state[4]), (Boolean) state[5], (List) state[6],
        (List) state[7], (Boolean) state[8], (SubscriptionFlowViewModel) state[9],
        (JoinPoint) state[10]);
    // Returns null since the target returns nothing.
    return null;
  }
}
