/*
 * Defers a refreshMetricsForView call and runs its static body with the stored service, user,
 * string and join point.
 */
package com.elverel.api.webclient.impl.metrics;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for refreshMetricsForView
public class WebClientMetricAppService$AjcClosure9 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure9(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    WebClientMetricAppService.refreshMetricsForView_aroundBody8((WebClientMetricAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
    // The body is void, so null goes back to the advice.
    return null;
  }
}
