/*
 * Defers a setMetricDescription call, keeping the service, user, two strings and join point in
 * positional state.
 */
package com.elverel.api.webclient.impl.metrics;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for setMetricDescription
public class WebClientMetricAppService$AjcClosure19 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure19(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    WebClientMetricAppService.setMetricDescription_aroundBody18((WebClientMetricAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (JoinPoint)state[4]);
    // The body gives no value, so null satisfies run's Object return type for the proceeding
    // advice.
    return null;
  }
}
