/*
 * Defers a setMetricsOwner call, holding a string and a list, and forwards them to the static body
 * when the advice proceeds.
 */
package com.elverel.api.webclient.impl.metrics;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure for setMetricsOwner
public class WebClientMetricAppService$AjcClosure27 extends AroundClosure
{
  public WebClientMetricAppService$AjcClosure27(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Reads from this.state rather than the args parameter, which this method ignores.
    return WebClientMetricAppService.setMetricsOwner_aroundBody26((WebClientMetricAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (List)state[3], (JoinPoint)state[4]);
  }
}
