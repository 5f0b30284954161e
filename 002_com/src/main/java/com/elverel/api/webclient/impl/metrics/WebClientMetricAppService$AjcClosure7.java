/*
 * Replays a createMetricFromView call, kept in a twelve-slot state array, into the static body
 * once the advice proceeds.
 */
package com.elverel.api.webclient.impl.metrics;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for createMetricFromView
public class WebClientMetricAppService$AjcClosure7 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure7(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The six String slots, 4 to 9, sit side by side, so only their position tells them apart, and
    // the join point is slot 11.
    return WebClientMetricAppService.createMetricFromView_aroundBody6((WebClientMetricAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (Integer)state[3], (String)state[4], (String)state[5], (String)state[6], (String)state[7], (String)state[8], (String)state[9], (Boolean)state[10], (JoinPoint)state[11]);
  }
}
