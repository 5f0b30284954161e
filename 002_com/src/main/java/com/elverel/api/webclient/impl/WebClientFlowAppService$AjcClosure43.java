/*
 * Resumes setRunFlowTasksSelfServiceSchedule by unpacking the service, user, list, schedule view
 * model and join point from state and returning the result of
 * setRunFlowTasksSelfServiceSchedule_aroundBody42.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientFlowAppService$AjcClosure43 extends AroundClosure {
  public WebClientFlowAppService$AjcClosure43(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Here the list at index 2 precedes the view model at 3, the opposite of the create-schedules
    // closure.
    return WebClientFlowAppService.setRunFlowTasksSelfServiceSchedule_aroundBody42(
        (WebClientFlowAppService) state[0], (IAuthenticatedUser) state[1],
        (List) state[2], (SelfServiceScheduleViewModel) state[3],
        (JoinPoint) state[4]);
  }
}
