/*
 * Defers a deleteMetric call until the advice proceeds, then runs the static body with the stored
 * arguments.
 */
package com.elverel.api.webclient.impl.metrics;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for deleteMetric
public class WebClientMetricAppService$AjcClosure17 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure17(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    WebClientMetricAppService.deleteMetric_aroundBody16((WebClientMetricAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
    // The body returns nothing, yet run must return an Object, so proceeding yields null.
    return null;
  }
}
