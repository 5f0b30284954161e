/*
 * The instrumentation aspect uses this closure to proceed into
 * `sendFeedbackToCuratorEmail_aroundBody0`. The body is `void`, so `run` always returns null.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientFeedbackToCuratorAppService$AjcClosure1 extends AroundClosure
{
  public WebClientFeedbackToCuratorAppService$AjcClosure1(Object[] state)
  {
    super(state);
  }

  public Object run(Object[] ajc$args)
  {
    // Slot 4 holds the flag boxed by `Conversions.booleanObject` in `sendFeedbackToCuratorEmail`,
    // and `Conversions.booleanValue` unboxes it back to a primitive here.
    Object[] ajc$state = (Object[])this.state;WebClientFeedbackToCuratorAppService.sendFeedbackToCuratorEmail_aroundBody0((WebClientFeedbackToCuratorAppService)ajc$state[0], (IAuthenticatedUser)ajc$state[1], (String)ajc$state[2], (String)ajc$state[3], Conversions.booleanValue(ajc$state[4]), (JoinPoint)ajc$state[5]);return null;
  }
}
