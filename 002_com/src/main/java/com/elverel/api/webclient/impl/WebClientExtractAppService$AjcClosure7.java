/*
 * The AspectJ around-advice runtime calls this closure to proceed into the body that creates
 * self-service schedules for extract tasks. It reads eight captured values and ignores the
 * argument passed to `run`.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure7 extends AroundClosure
{
  public WebClientExtractAppService$AjcClosure7(Object[] state)
  {
    super(state);
  }

  public Object run(Object[] ajc$args)
  {
    Object[] ajc$state = (Object[])this.state;
    // The slots are, in order: service, user, schedule view model, three strings, a list, and the
    // join point. The three strings are the same type, so swapping two of them in the state array
    // would not fail a cast but would silently pass the wrong values.
    return WebClientExtractAppService.createExtractTasksSelfServiceSchedules_aroundBody6((WebClientExtractAppService)ajc$state[0], (IAuthenticatedUser)ajc$state[1], (SelfServiceScheduleViewModel)ajc$state[2], (String)ajc$state[3], (String)ajc$state[4], (String)ajc$state[5], (List)ajc$state[6], (JoinPoint)ajc$state[7]);
  }
}
