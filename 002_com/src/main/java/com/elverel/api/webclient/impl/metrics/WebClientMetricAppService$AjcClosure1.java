/*
 * Carries one getMetric call's service, user, metric string and join point, and replays them into
 * the service's static body method when the around advice proceeds.
 */
package com.elverel.api.webclient.impl.metrics;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for getMetric
public class WebClientMetricAppService$AjcClosure1 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure1(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The args parameter is never read; every value comes from this.state by position.
    return WebClientMetricAppService.getMetric_aroundBody0((WebClientMetricAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
  }
}
