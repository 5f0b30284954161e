/*
 * Captures a moveMetricsToProject call and runs the service's static body with the saved string
 * and list when the advice proceeds.
 */
package com.elverel.api.webclient.impl.metrics;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for moveMetricsToProject
public class WebClientMetricAppService$AjcClosure29 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure29(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Slot 0 must be the service instance, since the static body takes it as its receiver.
    return WebClientMetricAppService.moveMetricsToProject_aroundBody28((WebClientMetricAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (List)state[3], (JoinPoint)state[4]);
  }
}
