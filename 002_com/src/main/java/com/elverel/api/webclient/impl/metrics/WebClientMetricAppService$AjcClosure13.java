/*
 * Replays a setMetricsSuspendedState call, with its flag and list, into the static body once the
 * advice proceeds.
 */
package com.elverel.api.webclient.impl.metrics;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for setMetricsSuspendedState
public class WebClientMetricAppService$AjcClosure13 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure13(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The Boolean sits before the List in the state array to match the body's parameter order, so
    // swapping them fails the cast.
    return WebClientMetricAppService.setMetricsSuspendedState_aroundBody12((WebClientMetricAppService)state[0], (IAuthenticatedUser)state[1], (Boolean)state[2], (List)state[3], (JoinPoint)state[4]);
  }
}
